/*
 * Starts the JavaFX application: loads the icon, a font and the FXML layout, and shows them in an
 * undecorated transparent window that the user drags with the mouse. On close it shuts down the
 * BACnet device before exiting the JVM. The FXMLLoader is kept in a static field so other classes
 * can reach the controller through getController.
 */
package blc.configurator;

import java.io.InputStream;
import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Main extends Application {

    private double xOffset = 0;
    private double yOffset = 0;
    private FXMLDocumentController controller;
    private static FXMLLoader fxmlLoader;

    @Override
    public void start(Stage stage) throws Exception {

        Image icon = new Image(getClass().getResourceAsStream("ico.png"));

        stage.setTitle("MikoServiceTool");
        stage.getIcons().add(icon);

        try (InputStream font = getClass().getResourceAsStream("/font/segoeuisl.ttf")) {
            Font.loadFont(font, 22);
        }
        fxmlLoader = new FXMLLoader(getClass().getResource("FXMLDocument.fxml"));
        Parent root = fxmlLoader.load();

        // The press point is stored in scene coordinates, and dragging places the window at the
        // screen point minus that offset: pressing at (40, 10) and dragging to (500, 300) puts the
        // window at (460, 290).
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        Scene scene = new Scene(root);
        stage.setResizable(false);
        stage.initStyle(StageStyle.TRANSPARENT);

        stage.getIcons().add(new Image("file:ico.png"));
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Valid only after start has loaded the FXML; before that the static loader is null.
     */
    public static FXMLDocumentController getController() {
        return fxmlLoader.getController();
    }

    public static void main(String[] args) {
        launch(args);
    }


    @Override
    public void stop() throws InterruptedException {

        // The BACnet device is shut down only if a local device exists; exit(0) then ends the JVM
        // even if non-daemon threads are still running.
        if (getController().getAppDevice().getLocalDevice() != null) {
            getController().getAppDevice().stopExecuting();
            getController().getAppDevice().termiante();
        }

        Runtime.getRuntime().exit(0);
    }

}
