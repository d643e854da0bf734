/*
 * Static helpers that slide a Pane vertically with a 250 ms PathTransition along a two-point Path.
 * Each call builds and plays its own transition, so calls share no state. init uses a fixed path,
 * while goUp and goDown take the path from the pane's current width and height.
 */
package blc.configurator;

import javafx.animation.PathTransition;
import javafx.application.Application;
import javafx.scene.layout.Pane;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Simple animation of moving Pane object.
 *
 */
public class AnimationPane extends Application {

    /**
     * Make simple vertical visualize moving of pane object.
     */
    protected static void init(Pane rect) {
        // The path is fixed at x=400 from y=300 to y=-300, a 600-pixel upward sweep whatever the
        // pane's size.
        Path path = new Path();
        path.getElements().addAll(
                new MoveTo(400, 300),
                new LineTo(400, -300)
        );

        path.setFill(null);
        // play() returns at once and the motion runs on the JavaFX animation timer, so the caller
        // goes on before the move ends.
        PathTransition pt = new PathTransition(Duration.millis(250), path, rect);
        pt.play();
    }

    /**
     * Make vertical visualization of moving the pane object up.
     */
    protected static void goUp(Pane p) {
        // The path spans one pane height at its horizontal centre: a 200×100 pane follows (100,50)
        // to (100,-50), rising 100 pixels.
        Path path = new Path();
        path.getElements().addAll(
                new MoveTo(p.getWidth() / 2, p.getHeight() / 2),
                new LineTo(p.getWidth() / 2, -p.getHeight() / 2)
        );

        path.setFill(null);
        PathTransition pt = new PathTransition(Duration.millis(250), path, p);
        pt.play();

    }

    /**
     * Make vertical visualization of moving the pane object down.
     */
    protected static void goDown(Pane p) {
        // Mirror of goUp: the same two points in reverse order, so the pane moves down by its own
        // height.
        Path path = new Path();
        path.getElements().addAll(
                new MoveTo(p.getWidth() / 2, -p.getHeight() / 2),
                new LineTo(p.getWidth() / 2, p.getHeight() / 2)
        );

        path.setFill(null);
        PathTransition pt = new PathTransition(Duration.millis(250), path, p);
        pt.play();
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
