/*
 * Keeps one shared 700 ms FadeTransition for a Pane. init must set the node before play, and each
 * later init call retargets the same transition to a new pane.
 */
package blc.configurator;

import javafx.animation.FadeTransition;
import javafx.application.Application;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Visualize visibility changes of the object.
 *
 *
 */
public class AnimationVisibility extends Application {

    protected static FadeTransition fadeTransition = new FadeTransition(Duration.millis(700));

    protected static void init(Pane rect) {

        fadeTransition.setNode(rect);
        fadeTransition.setFromValue(0.0);
        fadeTransition.setToValue(1.0);
        // Two cycles with auto-reverse give a fade-in then a fade-out, 1400 ms in all, ending at
        // opacity 0.
        fadeTransition.setCycleCount(2);
        fadeTransition.setAutoReverse(true);

    }

    protected static void play() {
        fadeTransition.play();
    }

    @Override
    public void start(Stage stage) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
