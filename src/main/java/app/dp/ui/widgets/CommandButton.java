package app.dp.ui.widgets;

import android.content.Context;
import android.widget.Button;

/**
 * A screen button that carries the id of the command it starts.
 */
public class CommandButton extends Button {
    private final int commandId;

    public CommandButton(Context context, int commandId) {
        super(context);
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }
}
