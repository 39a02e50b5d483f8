package app.ui.views.main.screen.display.callbacks;

/**
 * What the screen's views share with the screen that draws them.
 */
public interface ScreenCallbacks {

    /** A screen button takes this share of its button row (ItemViews.createButton). */
    int DEFAULT_BUTTON_WEIGHT = 1;
}
