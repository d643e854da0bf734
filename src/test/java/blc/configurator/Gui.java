package blc.configurator;

import static org.junit.jupiter.api.Assertions.fail;

import blc.standin.Controllers;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import net.NetPort;

/**
 * Runs the program once for the whole test run, through Main, with the controller stand-in on
 * 127.0.0.2, and works its window as a person would.
 */
final class Gui {

    /**
     * A UDP port free at class load, used as the controllers' port and typed into the program's
     * BACnet port field.
     */
    static final int PORT = freePort();
    static final NetPort LOOPBACK = new NetPort("lo", "127.0.0.1", "127.255.255.255", AppBACnetDevice.connectionTypes.UDP);
    static Controllers controllers;
    private static Scene scene;
    /**
     * Counter for newObject, so each added object gets a new instance number, starting with 901.
     */
    private static int objects = 900;

    private Gui() {
    }

    /**
     * Synchronized, and returns at once when the scene is already set, so every test may call it.
     * Application.launch blocks until the program exits, so it runs on its own thread while this
     * one polls up to 300 times 100 ms, which is 30 s.
     */
    static synchronized void start() throws Exception {
        if (scene != null) {
            return;
        }
        new Thread(() -> Application.launch(Main.class)).start();
        for (int i = 0; i < 300 && !started(); i++) {
            Thread.sleep(100);
        }
        scene = fx(() -> Window.getWindows().get(0).getScene());
        controllers = new Controllers(2, Controllers.DEFAULT_DEVICES);
        controllers.startIp("127.0.0.2", "127.255.255.255", PORT);
    }

    private static boolean started() {
        try {
            // Any failure, such as a timeout while the toolkit is not yet running, counts as not
            // started yet.
            return Main.getController() != null && fx(() -> !Window.getWindows().isEmpty());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a new object to the controller, so that the program's next read of its object list
     * shows whether that read has been made.
     */
    static ObjectIdentifier newObject(int instance) {
        ObjectIdentifier object = new ObjectIdentifier(ObjectType.binaryValue, ++objects);
        controllers.get(instance).getObjectList().add(object);
        return object;
    }

    static AppBACnetDevice app() {
        return Main.getController().getAppDevice();
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String id) {
        // Looks the node up by CSS id and returns null when no node has it. The cast is unchecked.
        return (T) scene.lookup("#" + id);
    }

    /**
     * Runs the action on the JavaFX thread and waits for it. An exception from the action comes
     * back wrapped in ExecutionException, and after 20 s get throws TimeoutException.
     */
    static <T> T fx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    static void run(Runnable action) throws Exception {
        fx(() -> {
            action.run();
            return null;
        });
    }

    static void click(String id) throws Exception {
        run(() -> ((ButtonBase) node(id)).fire());
    }

    static void type(String id, String text) throws Exception {
        run(() -> ((TextField) node(id)).setText(text));
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        waitFor(what, condition, 20);
    }

    static void waitFor(String what, BooleanSupplier condition, int seconds) throws Exception {
        // The condition is tested on the JavaFX thread every 100 ms, and the test fails with the
        // given description when time runs out.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (fx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    static Device device(int id) {
        // Reads the device list under its own lock and returns null when no device has the id.
        synchronized (app().getListOfBLC()) {
            return app().getListOfBLC().stream().filter(d -> d.getId() == id).findFirst().orElse(null);
        }
    }

    static boolean online(int... ids) {
        for (int id : ids) {
            Device d = device(id);
            // A device counts only once it is ONLINE and has a non-empty name.
            if (d == null || d.getState() != Device.devStates.ONLINE || d.getName().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects the devices' rows as a click on the first and control-clicks on the others do.
     */
    static void select(String tableId, int... ids) throws Exception {
        run(() -> {
            TableView<Device> table = node(tableId);
            table.getSelectionModel().clearAndSelect(table.getItems().indexOf(device(ids[0])));
            for (int i = 1; i < ids.length; i++) {
                table.getSelectionModel().select(table.getItems().indexOf(device(ids[i])));
            }
        });
    }

    /**
     * Connects through the given interface row, adding it to the interface table as the scan adds
     * a real interface.
     */
    static void connect(NetPort port) throws Exception {
        // Disconnects first because connectButton also disconnects. The BACnet port field is set
        // to PORT so the program uses the controllers' port.
        disconnect();
        run(() -> {
            TableView<NetPort> table = node("netTableView");
            if (!table.getItems().contains(port)) {
                table.getItems().add(port);
            }
            table.getSelectionModel().select(port);
            ((TextField) node("netPort_BacnetID_text")).setText(String.valueOf(PORT));
        });
        click("connectButton");
    }

    static void disconnect() throws Exception {
        if (fx(() -> app().isConnected())) {
            click("connectButton");
        }
    }

    /**
     * Connected over BACnet/IP on loopback, in the devices view, with the stand-in's three
     * controllers online.
     */
    static void connectIp() throws Exception {
        start();
        // An existing UDP connection is kept, while a missing or MS/TP connection is replaced by a
        // loopback one.
        if (!fx(() -> app().isConnected() && app().getConnectionType() == AppBACnetDevice.connectionTypes.UDP)) {
            connect(LOOPBACK);
        }
        waitFor("the controllers online", () -> online(1201, 1202, 1203));
        click("bacnetView_button");
    }

    /**
     * The texts of the warning windows open now; called on the JavaFX thread.
     */
    static List<String> alerts() {
        List<String> texts = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.getScene().getRoot() instanceof DialogPane) {
                texts.add(((DialogPane) w.getScene().getRoot()).getContentText());
            }
        }
        return texts;
    }

    static void closeAlerts() throws Exception {
        // Copies the window list first, since hiding a window removes it from Window.getWindows()
        // during the iteration.
        run(() -> List.copyOf(Window.getWindows()).stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).forEach(Window::hide));
    }

    private static int freePort() {
        // Binding to port 0 lets the system choose a free port, and the socket is closed before
        // the program and controllers use it.
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
