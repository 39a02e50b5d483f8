/*
 * Shows a PIN or password dialog and blocks the calling thread until the user answers. prompt
 * resets the shared result to code 1 with no text, builds a fresh lock and condition, shows a
 * PromptFragment and waits until responded is set. The confirm button and Enter key pass code 0
 * with the typed text, and the cancel button and onPause pass code 2 with null. All of them go
 * through complete, which stores the pair and signals the waiter. These callbacks run on the UI
 * thread, so prompt called from that thread would block forever.
 */
package app.dp.core;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * PIN controller implementation.
 */
public class PinPromptController extends PromptController {
    /**
     * Code paired with the entered text: 1 with null before any answer, 0 with the text on submit,
     * 2 with null on cancel; the last complete call before prompt reads it wins.
     */
    private Map.Entry<Integer, String> result;
    /**
     * Replaced on every prompt call together with condition, so complete signals the condition the
     * current caller waits on.
     */
    private Lock lock;
    private Condition condition;
    /**
     * Cleared at the start of each prompt and set under the lock by complete.
     */
    private boolean responded;

    /**
     * These static helpers give the fragment's listeners a route to the private methods through
     * the fragment's owner field.
     */
    private static void cancel(PinPromptController controller) {
        controller.cancelInput();
    }

    private static void submit(PinPromptController controller, int type, String value) {
        controller.complete(type, value);
    }

    /**
     * Sends a negative response to the waiting caller.
     */
    private void cancelInput() {
        complete(2, null);
    }

    /**
     * Sends a response to the waiting caller.
     *
     * @param code the result code
     * @param pin the password/PIN selected/typed
     */
    private void complete(int code, String pin) {
        // result is written before the lock is taken, yet this unlock and prompt's reacquiring of
        // the lock inside await make the write visible to the waiter once it wakes.
        result = new AbstractMap.SimpleEntry<Integer, String>(code, pin);
        lock.lock();
        responded = true;
        condition.signal();
        lock.unlock();
    }

    public static void install() {
        PromptController.instance = new PinPromptController();
    }

    /**
     * title becomes the dialog message, rightButton the cancel label and leftButton the confirm
     * label, following the fragment constructor's order.
     */
    @Override
    public Map.Entry<Integer, String> prompt(String title, String rightButton, String leftButton) {
        PromptFragment dialog;
        boolean numericKeyboard;
        try {
            // Keeps the catch clause legal; the call does not declare this exception
            if (false) {
                throw (ControllerException) null;
            }
            // true selects the numeric password keyboard; the fallback is the text keyboard.
            numericKeyboard = ScreenFlags.isPasswordNumeric();
        } catch (ControllerException e) {
            numericKeyboard = false;
        }
        dialog = new PromptFragment(title, rightButton, leftButton, numericKeyboard, this);
        try {
            // Reset for each call so an earlier answer is not returned; code 1 remains only if the
            // wait ends by interrupt before any complete.
            result = new AbstractMap.SimpleEntry<Integer, String>(1, null);
            responded = false;
            lock = new ReentrantLock();
            condition = lock.newCondition();
            lock.lock();
            // Shown once the lock exists, so no response can come before the wait is ready.
            FragmentManager fm = DPMobileApplication.getCurrentActivity().getFragmentManager();
            dialog.show(fm, strings.StringDecoder.decode(4594));
            // Make sure await() returns only after complete()
            while (!responded) condition.await();
        } catch (InterruptedException ignored) {
        } finally {
            lock.unlock();
        }
        // Taken before the dismiss, and the dialog let go of this controller, so that its pause
        // reports no cancel over the answer or over the next prompt.
        Map.Entry<Integer, String> answer = result;
        dialog.owner = null;
        dialog.dismiss();
        return answer;
    }

    /**
     * DialogFragment for prompt display.
     *
     */
    public static class PromptFragment extends DialogFragment {
        /**
         * Non-null while the prompt is live; prompt clears it before dismissing, after which
         * onPause reports nothing.
         */
        private PinPromptController owner;
        private String message;
        private String cancelLabel;
        private String confirmLabel;
        private boolean numeric;

        /**
         * The constructor takes arguments, which lint flags because the system recreates fragments
         * with a no-argument constructor; setRetainInstance in onCreate keeps this same instance
         * across configuration changes instead.
         */
        @SuppressLint("ValidFragment")
        public PromptFragment(String message, String cancel, String confirm, boolean numeric, PinPromptController owner) {
            this.message = message;
            this.cancelLabel = cancel;
            this.confirmLabel = confirm;
            this.numeric = numeric;
            this.owner = owner;
        }

        /**
         * Converts density-independent pixels to pixels for this display, truncating; at density
         * 2.0, 24 dp gives 48 px.
         */
        private int toPixels(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                                                   getResources().getDisplayMetrics());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            Button positive;
            int padding;
            // requestFeature has to run before the dialog's content is set, which is why it comes
            // first in onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Touches outside the dialog leave it open.
            getDialog().setCanceledOnTouchOutside(false);
            LinearLayout vertical = new LinearLayout(getActivity());
            vertical.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT));
            vertical.setOrientation(LinearLayout.VERTICAL);
            vertical.setBackgroundColor(Color.WHITE);
            RelativeLayout messageLayout = new RelativeLayout(getActivity());
            LinearLayout.LayoutParams messageLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
            messageLayoutParams.setMargins(toPixels(24), toPixels(12), toPixels(24), toPixels(0));
            messageLayout.setLayoutParams(messageLayoutParams);
            TextView messageText = new TextView(getActivity());
            messageText.setTextColor(Color.BLACK);
            messageText.setText(message);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            messageText.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
            messageLayout.addView(messageText);
            LinearLayout buttonsLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams buttonsLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
            // padding is assigned inline as 12 dp in pixels and reused below: the confirm button
            // gets that much on the left and twice that on the right.
            buttonsLayoutParams.setMargins(toPixels(12), toPixels(0), toPixels(12),
                                           padding = toPixels(12));
            buttonsLayout.setLayoutParams(buttonsLayoutParams);
            // With end gravity both buttons sit at the end edge; confirm is added first, so it
            // comes before cancel.
            buttonsLayout.setGravity(Gravity.END);
            // Before Lollipop a default button is used; from Lollipop on, the borderless Material
            // style is applied through the three-argument constructor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                positive = new Button(getActivity());
            } else {
                positive = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
            }
            positive.setTextColor(Color.BLACK);
            positive.setPadding(padding, 0, padding * 2, 0);
            positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            positive.setTypeface(null, Typeface.BOLD);
            positive.setText(confirmLabel);
            buttonsLayout.addView(positive);
            Button negative;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                negative = new Button(getActivity());
            } else {
                negative = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
            }
            negative.setTextColor(Color.BLACK);
            negative.setText(cancelLabel);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            negative.setTypeface(null, Typeface.BOLD);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(owner);
                }

            });
            buttonsLayout.addView(negative);
            LinearLayout inputLayout = new LinearLayout(getActivity());
            // Animates layout changes inside the input row.
            inputLayout.setLayoutTransition(new LayoutTransition());
            inputLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams inputParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
            inputParams.setMargins(toPixels(24), toPixels(12), toPixels(24), toPixels(6));
            final EditText input = new EditText(getActivity());
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            input.setLayoutParams(inputParams);
            input.setMaxLines(1);
            // The numeric password keyboard is used when numeric is true; otherwise a hidden text
            // field without suggestions. The filter below caps input at 40 characters.
            input.setInputType(numeric
                               ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                               : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                 | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            inputLayout.addView(input);
            // The listener fires for every key event with the Enter code, key down and key up
            // alike, so one press can call submit twice with the same text; returning false leaves
            // the event to the field.
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        submit(owner, 0, input.getText().toString());
                    }
                    return false;
                }

            });
            // The manager may come back null, which the delayed task checks before asking for the
            // keyboard.
            final InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(strings.StringDecoder.decode(1056));
            input.requestFocus();
            // The first requestFocus runs while the view is still being built; after 100 ms focus
            // is requested again and the soft keyboard is asked to show.
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    if (imm != null) {
                        imm.showSoftInput(input, 0);
                    }
                }

            }, 100);
            // Confirm sends code 0 with the current text, even when the field is empty.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(owner, 0, input.getText().toString());
                }

            });

            vertical.addView(messageLayout);
            // inputParams is also the field's own parameter object, so row and field share one
            // margin set of 24, 12, 24 and 6 dp.
            vertical.addView(inputLayout, inputParams);
            vertical.addView(buttonsLayout);
            return vertical;
        }

        /**
         * A configuration change pauses the retained fragment too, so rotating the screen while
         * the dialog shows also ends the prompt with a cancel.
         */
        @Override
        public void onPause() {
            super.onPause();
            // A pause of the dialog still showing reports a cancel, which also releases the
            // waiting prompt() if nothing was submitted.
            if (owner != null) {
                cancel(owner);
            }
        }

    }

}
