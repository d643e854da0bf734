/*
 * Controls the main JavaFX window of a BACnet configuration tool: the user picks a network
 * interface, connects over UDP or an MS/TP serial port, finds devices with Who-Is, and then writes
 * settings, uploads firmware files or edits two line-based programs on one chosen device. All
 * network traffic goes through one AppBACnetDevice built in initialize. The program lines and
 * binding lines live in static lists owned by SmartProgramming and Binding, which the tables
 * display and background threads refill. View handlers show one panel, record the view in
 * buttonSelected and stop the program pollers, while selection and text listeners enable buttons
 * only when their inputs are valid. Connecting must come first, because the other views stay
 * hidden until updateConnectionStatus(true).
 */
package blc.configurator;

import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.service.confirmed.WritePropertyRequest;
import com.serotonin.bacnet4j.service.unconfirmed.TimeSynchronizationRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UTCTimeSynchronizationRequest;
import com.serotonin.bacnet4j.service.unconfirmed.WhoIsRequest;
import com.serotonin.bacnet4j.type.constructed.DateTime;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.ProgramRequest;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import com.serotonin.bacnet4j.util.PropertyReferences;

import comm.COMPort;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.NetInterfaces;
import net.NetPort;

/**
 * FXML Controller class
 */
public class FXMLDocumentController implements Initializable {

    /**
     * Display names of the interfaces in netList, filled in initialize and wrapped into
     * netListString; the interface table itself shows netList directly.
     */
    private static List<String> netListDispaly = new ArrayList<>();
    /**
     * Interface snapshot taken once when the class loads. The interface table shows it, and
     * connectButtonAction resets every entry's status text before marking the chosen one.
     */
    private static ObservableList<NetPort> netList = FXCollections.observableArrayList(NetInterfaces.getNIClist());
    private static ObservableList<String> netListString;
    private static Device choosenBLC;
    /**
     * Holds the MS/TP table's live selection for baudrateAction; choosenBLCforSave holds the
     * device table's selection for handleButtonFlashAction.
     */
    private static List<Device> choosenBLCs;
    private static List<Device> choosenBLCforSave;
    private boolean loading;
    FileChooser fileChooser = new FileChooser();
    File selectedFile;
    /**
     * Started on the first successful connect; once a second it marks devices offline by their
     * timers, but only while the firmware loader is idle.
     */
    private final StateUpdater stateUpdater = new StateUpdater("State Updater");
    /**
     * Started together with stateUpdater; it ticks every device's I-Am timer five times a second.
     */
    private final IamRate iamRate = new IamRate("I am rate updater");
    private Date date = new Date();

    /**
     * Validity flags for the binding editor. The source and time text listeners write Src and
     * Time, bindEdit_Action sets Type and Cancel clears it, and bindEditOK_Action saves only when
     * Src and Time are both true.
     */
    private static boolean bindParser_Src = false;
    private static boolean bindParser_Type = false;
    private static boolean bindParser_Dest = false;
    private static boolean bindParser_Time = false;
    private static boolean bindParser_Priority = false;
    private static boolean netPort_id = false;

    private static ObservableList<SmartProgram> smpgClearList = FXCollections.observableArrayList();
    private static ObservableList<SmartProgram> smpgPasteList = FXCollections.observableArrayList();
    /**
     * One-line clipboard for the smart-switching table. smpgCopy_Action fills it and
     * smpgAdd_Action pastes it, and while it is null the selection listener keeps Add disabled.
     */
    private static SmartProgram smpgCopied = null;

    /**
     * Active view code: 1 connection, 2 device list, 3 upgrade, 4 MS/TP, 5 log, 6 binding, 7 smart
     * switching. Only in view 2 can a single selected device enable the program and object-list
     * buttons.
     */
    private int buttonSelected = 1;

    /**
     * Local BACnet endpoint created in initialize; sends, the discovered device list and the
     * firmware loader are all reached through it.
     */
    private AppBACnetDevice appDevice;
    @FXML
    private TableColumn<Device, String> softwareCol;
    @FXML
    private TableColumn<Device, String> serialNumberCol;
    @FXML
    private TableColumn<Device, String> statusCol;
    @FXML
    private TableColumn<Device, Number> inctanceCol;
    @FXML
    private TableColumn<Device, String> modelCol;
    @FXML
    private TableColumn<Device, String> nameCol;
    @FXML
    private TableColumn<Device, String> firmwareCol;
    @FXML
    private AnchorPane logPanel;
    @FXML
    private TextArea logArea;
    @FXML
    private Button logViewer_button;
    @FXML
    private ProgressIndicator loadingIndicator;
    @FXML
    private Button button;
    @FXML
    private TableView<Device> BACnetTable;
    @FXML
    private ListView<String> netListview;
    @FXML
    private Button connectButton;
    @FXML
    private AnchorPane rootPane;
    private AnchorPane choosenBLCpanel;
    @FXML
    private Button fileButton;
    @FXML
    private Button loadButton;
    @FXML
    private Label hardwareLabel;

    @FXML
    private Label firmwareLabel;
    @FXML
    private Label softwareLabel;
    private VBox fileInfoPanel;
    @FXML
    private Label modelLabel;
    @FXML
    private ProgressBar fprogressBar;

    @FXML
    private Label numebrOfBLC_Label;
    @FXML
    private Button mstp_button;
    @FXML
    private AnchorPane mainMenu_panel;
    @FXML
    private HBox mstp_panel;
    @FXML
    private Button baudrate_button;
    @FXML
    private ChoiceBox<Integer> baudrate_chooseBox;
    @FXML
    private Button upgrademenu_button;
    @FXML
    private HBox upgrade_panel;
    @FXML
    private ProgressIndicator loadingIndicator2;
    @FXML
    private Button cancelLoadButton;
    @FXML
    private TableColumn<Device, Number> circleCol;
    @FXML
    private Button reset_button;
    @FXML
    private TableColumn<Device, Number> networkCol;
    @FXML
    private TableColumn<Device, Number> macCol;
    @FXML
    private Button mac_button;
    @FXML
    private TextField mac_TextField;
    @FXML
    private Pane programPanel;
    @FXML
    private TableView<BindData> bindTableView;
    @FXML
    private Button bindRefresh_button;
    @FXML
    private Button bindSend_button;
    @FXML
    private Button program_button;
    @FXML
    private TableColumn<BindData, String> bindDestCol;
    @FXML
    private TableColumn<BindData, String> bindSrcCol;
    @FXML
    private TableColumn<BindData, String> bindTypeCol;
    @FXML
    private TableColumn<BindData, Number> bindTimeCol;
    @FXML
    private TableColumn<BindData, Number> bindLine_col;
    @FXML
    private TableColumn<BindData, String> bindPriority_col;
    @FXML
    private Pane bindEditPanel;
    @FXML
    private TextField bindSrc_text;
    @FXML
    private ChoiceBox<String> bindType_cb;
    @FXML
    private TextField bindTime_text;
    @FXML
    private Button bindEdit_button;
    @FXML
    private Button bindEditOK_buttob;
    @FXML
    private Button bindEditCancel_button;
    @FXML
    private Button bindClear_button;
    @FXML
    private Pane smartProgram_Panel;
    @FXML
    private TableView<SmartProgram> smpgTableView;
    @FXML
    private TableColumn<SmartProgram, String> smpgTrigg_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgTrigObj_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgTrigState_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgTrigTime_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgCond_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgConObj_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgConState_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgAction_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgActComm_Col;
    @FXML
    private Button smpgClear_button;
    @FXML
    private Button smpgEdit_button;
    @FXML
    private Button smpgDownload_button;
    @FXML
    private Button smpgUpload_button;
    @FXML
    private Pane smpgEditPanel;
    @FXML
    private ChoiceBox<ObjectIdentifier> smpgTrigObj_cb;
    @FXML
    private Button smpgEditOK_button;
    @FXML
    private Button smpgEditCancel_button;
    private Label smpgActObj_label;
    @FXML
    private Button smpgAdd_button;
    @FXML
    private ChoiceBox<ObjectIdentifier> smpgActObj_cb;
    @FXML
    private Button programing_button;
    @FXML
    private ChoiceBox<String> smpgActComm_cb;
    @FXML
    private HBox smpgTrig_Box;
    @FXML
    private ChoiceBox<String> smpgTrigState_cb;
    @FXML
    private TextField smpgTrigTime_Text;
    @FXML
    private HBox smpgCond_Box;
    @FXML
    private ChoiceBox<ObjectIdentifier> smpgCondObj_cb;
    @FXML
    private ChoiceBox<String> smpgCondState_cb;
    @FXML
    private CheckBox smpgCond_CheckBox;
    @FXML
    private CheckBox smpgTrig_CheckBox;
    @FXML
    private TextField netPort_BacnetID_text;
    @FXML
    private TableColumn<SmartProgram, String> smpgActObj_Col;
    @FXML
    private TableColumn<SmartProgram, String> smpgActPriority_Col;
    @FXML
    private ChoiceBox<UnsignedInteger> smpgActPriority_cb;
    @FXML
    private AnchorPane bacnet_Panel;
    @FXML
    private Label bindDevice_Label;
    @FXML
    private Label smpgDevice_Label;
    @FXML
    private Button bacnetView_button;
    @FXML
    private Label numebrOfBLCselected_Label;
    @FXML
    private HBox upgradeInfo_Labels;
    @FXML
    private TableView<Device> mstpTableView;
    @FXML
    private TableColumn<Device, Number> inctanceCol1;
    @FXML
    private TableColumn<Device, String> nameCol1;
    @FXML
    private Label version_label;
    @FXML
    private TableColumn<SmartProgram, Number> smpgLine_col;
    @FXML
    private Button smpgCopy_button;
    @FXML
    private Button close_button;
    @FXML
    private ChoiceBox<String> smpg_cb;
    @FXML
    private Button minimal_button;
    @FXML
    private Label smpgNumebrInstructions_Label;
    @FXML
    private Label smpgNumberSelected_Label;
    @FXML
    private ImageView smpgIcon_error;
    @FXML
    private ImageView smpgIcon_edit;
    @FXML
    private ImageView synchro_icon;
    @FXML
    private ImageView edited_icon;
    @FXML
    private Button logViever_clearButton;
    @FXML
    private Button createObject_button;
    @FXML
    private Button objectsList_button;
    @FXML
    private AnchorPane objectList_Panel;
    @FXML
    private Label smpgNumebrInstructions_Label1;
    @FXML
    private Label smpgNumberSelected_Label1;
    @FXML
    private TableView<?> objectListTableView;
    @FXML
    private TableColumn<MyBACnetObject, String> objectList_Obj_Col;
    @FXML
    private TableColumn<MyBACnetObject, String> objectList_Name_Col;
    @FXML
    private TableColumn<MyBACnetObject, Boolean> objectList_Security_Col;
    @FXML
    private TableColumn<MyBACnetObject, Boolean> objectList_Visible_Col;
    @FXML
    private TableColumn<MyBACnetObject, Boolean> objectList_Delete_Col;
    @FXML
    private TableColumn<MyBACnetObject, Boolean> objectList_Command_Col;
    @FXML
    private TableColumn<MyBACnetObject, Boolean> objectList_Edit_Col;
    @FXML
    private Button smpgAdd_button1;
    @FXML
    private Button smpgCopy_button1;
    @FXML
    private Button deleteObject_button;
    @FXML
    private Button smpgUpload_button1;
    @FXML
    private Pane smpgEditPanel1;
    @FXML
    private Button smpgEditCancel_button1;
    @FXML
    private Button smpgEditOK_button1;
    @FXML
    private ChoiceBox<?> smpgActObj_cb1;
    @FXML
    private ChoiceBox<?> smpgActComm_cb1;
    @FXML
    private ChoiceBox<?> smpgActPriority_cb1;
    @FXML
    private HBox smpgTrig_Box1;
    @FXML
    private ChoiceBox<?> smpgTrigObj_cb1;
    @FXML
    private ChoiceBox<?> smpgTrigState_cb1;
    @FXML
    private TextField smpgTrigTime_Text1;
    @FXML
    private HBox smpgCond_Box1;
    @FXML
    private ChoiceBox<?> smpgCondObj_cb1;
    @FXML
    private ChoiceBox<?> smpgCondState_cb1;
    @FXML
    private CheckBox smpgCond_CheckBox1;
    @FXML
    private CheckBox smpgTrig_CheckBox1;
    @FXML
    private Label smpgDevice_Label1;
    @FXML
    private ChoiceBox<ObjectIdentifier> bindDest_cb;
    @FXML
    private ChoiceBox<UnsignedInteger> bindPriority_cb;
    @FXML
    private Button bindObjectList_button;
    @FXML
    private Button smpgReadObject_button;
    @FXML
    private ImageView bindIcon_error;
    @FXML
    private ChoiceBox<String> bind_cb;
    @FXML
    private TableColumn<Device, String> flashCol;
    @FXML
    private Button flashButton;
    @FXML
    private Button requeryButton;
    @FXML
    private Label ip_label;
    @FXML
    private Label port_label;
    @FXML
    private AnchorPane connection_Panel;
    @FXML
    private Button connectionView_button;
    @FXML
    private HBox netPortSettingsView;
    @FXML
    private ChoiceBox<Integer> commPortBaudrate_chooseBox;
    @FXML
    private TextField commPortMAC_text;
    @FXML
    private TextField commPortMaxMaster_text;
    @FXML
    private HBox commPortSettingsView2;
    @FXML
    private Label connectionType_Label;
    @FXML
    private HBox connestionParameters_Label;
    @FXML
    private Label IP_MAC_Label;
    @FXML
    private Label Baudrate_Port_Label;
    @FXML
    private Button sendWhoIsRange_button;
    @FXML
    private TextField whoIsFrom_Text;
    @FXML
    private TextField whoIsTo_Text;
    @FXML
    private TableColumn<Device, Number> maxMasterCol;
    @FXML
    private HBox refindButtons;
    @FXML
    private Label from_Label;
    @FXML
    private Label to_Label;
    @FXML
    private TableView<NetPort> netTableView;
    @FXML
    private TableColumn<NetPort, String> netTypeCol;
    @FXML
    private TableColumn<NetPort, String> netNameCol;
    @FXML
    private TableColumn<NetPort, String> netAddressCol;
    @FXML
    private TableColumn<NetPort, String> netStatusCol;
    @FXML
    private Button timeSynchButton;
    @FXML
    private Button WinkButton;

    public void initialize(URL url, ResourceBundle rb) {

        // Created with a fixed local instance number before anything below asks it for the Who-Is
        // range or the loader.
        appDevice = new AppBACnetDevice(167000);
        version_label.setText("MikoServiceTool v3.15");
        buttonSelected = 1;
        // Before connecting only the connection button is visible; updateConnectionStatus(true)
        // reveals the others.
        connectionView_button.setVisible(true);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button_selected");
        bacnetView_button.setVisible(false);
        upgrademenu_button.setVisible(false);
        mstp_button.setVisible(false);
        logViewer_button.setVisible(false);
        program_button.setVisible(false);
        programing_button.setVisible(false);
        objectsList_button.setVisible(false);
        // Wink stays off until exactly one selected device passes isReadyForWink in one of the
        // selection listeners.
        WinkButton.setDisable(true);

        commPortBaudrate_chooseBox.setItems(FXCollections.observableArrayList(9600, 19200, 38400, 57600, 76800, 115200));
        // 76800 is preselected; connectButtonAction opens the COM port at this box's value.
        commPortBaudrate_chooseBox.setValue(76800);
        mstp_panel.setVisible(false);

        appDevice.setConnectionType(AppBACnetDevice.connectionTypes.NO_CONNECTION);
        commPortSettingsView2 .setVisible(false);
        netPortSettingsView .setVisible(false);
        connestionParameters_Label .setVisible(false);
        // The range labels start from whatever range appDevice already holds; handleButtonAction
        // replaces both when a new range is applied.
        from_Label.setText(String.valueOf(appDevice.getWhoIsFrom()));
        to_Label.setText(String.valueOf(appDevice.getWhoIsTo()));
        connection_Panel .setVisible(true);

        /**
         * Inicjalizuje wszystkie kolumny okna głównego
         */
        inctanceCol.setCellValueFactory(cellData -> cellData.getValue().idProperty());
        // Each column reads a property of the row object, so cell text follows later changes to
        // that property without resetting the table's items.
        modelCol.setCellValueFactory(cellData -> cellData.getValue().modelNameProperty());
        nameCol.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        firmwareCol.setCellValueFactory(cellData -> cellData.getValue().firmwareRevisionProperty());
        softwareCol.setCellValueFactory(cellData -> cellData.getValue().softwareVersionProperty());
        flashCol.setCellValueFactory(cellData -> cellData.getValue().flashMemoryProperty());
        serialNumberCol.setCellValueFactory(cellData -> cellData.getValue().serialNumberProperty());
        statusCol.setCellValueFactory(cellData -> cellData.getValue().stateTextProperty());
        networkCol.setCellValueFactory(cellData -> cellData.getValue().networkProperty());
        macCol.setCellValueFactory(cellData -> cellData.getValue().macProperty());
        maxMasterCol.setCellValueFactory(cellData -> cellData.getValue().maxMasterProperty());
        smpgLine_col.setCellValueFactory(cellData -> cellData.getValue().getLineInt());
        smpgTrigObj_Col.setCellValueFactory(cellData -> cellData.getValue().getTrigObjStr());
        smpgTrigState_Col.setCellValueFactory(cellData -> cellData.getValue().getTrigStateStr());
        smpgTrigTime_Col.setCellValueFactory(cellData -> cellData.getValue().getTrigTimeStr());
        smpgConObj_Col.setCellValueFactory(cellData -> cellData.getValue().getCondObjStr());
        smpgConState_Col.setCellValueFactory(cellData -> cellData.getValue().getCondStateStr());
        smpgActComm_Col.setCellValueFactory(cellData -> cellData.getValue().getActCommandStr());
        smpgActObj_Col.setCellValueFactory(cellData -> cellData.getValue().getActObjStr());
        smpgActPriority_Col.setCellValueFactory(cellData -> cellData.getValue().getActPrioirtyStr());

        /**
         * Inicjalizuje listę programów SmartProgramming.getSmPGList().
         */
        for (int i = 0; i < SmartProgramming.getMaxProgramms(); i++) {
            // Line numbers start at 1, so line n sits at index n-1. smpgClear_Action,
            // smpgAdd_Action and smpgEditOK_Action all write back by that index. Every row starts
            // empty with no trigger, condition or action set.
            SmartProgramming.getSmPGList().add(new SmartProgram(new UnsignedInteger(i + 1), true, false, null, null, null, false, null, null, null, null, null));
        }

        // The list can change from worker threads during downloads, so the table reset and the
        // line-count label are pushed to the FX thread. One runLater is queued for each sub-change
        // that c reports.
        SmartProgramming.getSmPGList().addListener(new ListChangeListener() {
            @Override
            public void onChanged(ListChangeListener.Change c) {
                while (c.next()) {
                    Platform.runLater(() -> {
                        smpgTableView.setItems(SmartProgramming.getSmPGList());
                        smpgNumebrInstructions_Label.setText(String.valueOf(SmartProgramming.getNumberOfLines()));
                    });
                }
            }
        });

        /**
         * Nadaje format każdemu wierszowi tablicy smpgTableView.
         */
        smpgTableView.setRowFactory(table -> {
            // JavaFX reuses row cells for different items while scrolling, so the style is
            // recomputed on every updateItem call instead of once per row.
            TableRow<SmartProgram> row = new TableRow<SmartProgram>() {
                @Override
                public void updateItem(SmartProgram item, boolean empty) {
                    super.updateItem(item, empty);
                    // A used line whose object references fail
                    // SmartProgramming.checkObjectReference turns tomato. Every other row is
                    // striped by index parity: index 4 gets #ededed and index 5 gets #F8F8F8.
                    if (item != null && !item.isEmpty()) {
                        if (!SmartProgramming.checkObjectReference(item)) {
                            setStyle("-fx-background: tomato;");
                        } else if (getIndex() % 2 == 0) {
                            setStyle("-fx-background: #ededed;");
                        } else {
                            setStyle("-fx-background: #F8F8F8;");
                        }
                    } else if (getIndex() % 2 == 0) {
                        setStyle("-fx-background: #ededed;");
                    } else {
                        setStyle("-fx-background: #F8F8F8;");
                    }
                }
            };

            // A double click opens the editor as if Edit were pressed; the first click of the pair
            // selects the row that smpgEdit_Action reads.
            row.setOnMouseClicked(mouseEvent -> {
                if (mouseEvent.getClickCount() == 2) {
                    try {
                        smpgEdit_Action(null);
                    } catch (BACnetException ex) {
                        Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

            });

            return row;
        });

        /**
         * Inicjalizuje ChoiceBoxy stanów i komend programu.
         */
        smpgTrigState_cb.setItems(FXCollections.observableArrayList("OFF", "ON"));
        smpgCondState_cb.setItems(FXCollections.observableArrayList("OFF", "ON"));
        // The command is stored as its index: OFF 0, ON 1, NULL 2, TOGGLE 3, WARNING OFF 4.
        smpgActComm_cb.setItems(FXCollections.observableArrayList("OFF", "ON", "NULL", "TOGGLE", "WARNING OFF"));
        smpg_cb.setItems(FXCollections.observableArrayList("Run", "Halt", "Restart", "Unload"));

        // A blank value that is not in the item list shows as an empty choice. If the listener
        // below sees it, the switch leaves value at -1 and nothing is sent.
        smpg_cb.setValue("");

        /**
         * Ustawia jedynie odczyt tabeli.
         */
        smpgTableView.setEditable(false);

        /**
         * Wyświetla listę SmartProgramming.getSmPGList().
         */
        smpgTableView.setItems(SmartProgramming.getSmPGList());
        /**
         * Konfiguruje placeholder, jeśli lista by byla pusta.
         */
        smpgTableView.setPlaceholder(new Label("No instructions in program"));
        smpgTableView.getPlaceholder().setVisible(false);
        // Rows are a fixed 25 pixels and min and max height are tied to the preferred height, so
        // only prefHeight decides how tall the table is.
        smpgTableView.setFixedCellSize(25);
        smpgTableView.minHeightProperty().bind(smpgTableView.prefHeightProperty());
        smpgTableView.maxHeightProperty().bind(smpgTableView.prefHeightProperty());
        smpgTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Button states follow the selection count. With two or more rows, Edit and Copy are off
        // and Clear is on. With exactly one row, Edit, Copy and Clear are all on. In both cases
        // Add depends on whether a line has been copied. With no selection all four are off.
        smpgTableView.getSelectionModel().getSelectedIndices().addListener(new ListChangeListener<Integer>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Integer> c) {
                smpgNumberSelected_Label.setText(String.valueOf(smpgTableView.getSelectionModel().getSelectedItems().size()));
                if (smpgTableView.getSelectionModel().getSelectedItems().size() > 1) {
                    smpgEdit_button.setDisable(true);
                    smpgCopy_button.setDisable(true);
                    smpgClear_button.setDisable(false);
                    if (smpgCopied == null) {
                        smpgAdd_button.setDisable(true);
                    } else {
                        smpgAdd_button.setDisable(false);
                    }
                } else if (smpgTableView.getSelectionModel().getSelectedItems().size() == 1) {
                    smpgEdit_button.setDisable(false);
                    smpgCopy_button.setDisable(false);
                    smpgClear_button.setDisable(false);
                    if (smpgCopied == null) {
                        smpgAdd_button.setDisable(true);
                    } else {
                        smpgAdd_button.setDisable(false);
                    }
                } else {
                    smpgEdit_button.setDisable(true);
                    smpgCopy_button.setDisable(true);
                    smpgClear_button.setDisable(true);
                    smpgAdd_button.setDisable(true);
                }
            }

        });

        // Offered priorities run 1 to 5 and 7 to 16; smpgEdit_Action preselects 16 for an empty
        // line.
        smpgActPriority_cb.setItems(FXCollections.observableArrayList(new UnsignedInteger(1),
                new UnsignedInteger(2),
                new UnsignedInteger(3),
                new UnsignedInteger(4),
                new UnsignedInteger(5),
                new UnsignedInteger(7),
                new UnsignedInteger(8),
                new UnsignedInteger(9),
                new UnsignedInteger(10),
                new UnsignedInteger(11),
                new UnsignedInteger(12),
                new UnsignedInteger(13),
                new UnsignedInteger(14),
                new UnsignedInteger(15),
                new UnsignedInteger(16)));

        smpgAdd_button.setDisable(true);

        smpgUpload_button.setDisable(false);

        // Any new pick clears the tomato marking that smpgEdit_Action sets when a line's trigger
        // object is not in the object list.
        smpgTrigObj_cb.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                smpgTrigObj_cb.setStyle("-fx-background-color: white;");
            }
        });

        // Choosing an entry writes programChange to program object 102 on SmartProgramming's
        // device and then reads the status back. Run maps to 2, Halt to 3, Restart to 4 and Unload
        // to 5. Any other value keeps -1, and the value > 1 test skips the send.
        smpg_cb.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                int value = -1;
                if (smpg_cb.getValue() != null) {
                    switch (smpg_cb.getValue()) {
                        case "Run":
                            value = 2;
                            break;
                        case "Halt":
                            value = 3;
                            break;
                        case "Restart":
                            value = 4;
                            break;
                        case "Unload":
                            value = 5;
                            break;
                    }

                    if (value > 1) {
                        WritePropertyRequest wpr = new WritePropertyRequest(
                                new ObjectIdentifier(ObjectType.program, 102),
                                PropertyIdentifier.programChange,
                                null,
                                new ProgramRequest(value),
                                null);

                        // The target is the device stored by SmartProgramming.setBlcToProgram,
                        // which showSmPgPanels sets before this box can be used.
                        appDevice.getLocalDevice().send(SmartProgramming.getBlcToProgram().getRemoteDevice().getAddress(), wpr);
                        try {
                            // Reads the status again right after the write, so the panel reflects
                            // the requested change.
                            SmartProgramming.readProgramStatus();
                        } catch (BACnetException | PropertyValueException ex) {
                            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        smpgIcon_error.setVisible(false);

        /**
         * Ustawia selekcję tylko jednego wiersza do zaznaczenia lub żadnego.
         */
        netTableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        netTableView.getSelectionModel().clearSelection();
        netTableView.getFocusModel().focus(null);

        /**
         * Nasłuchuje, kiedy wiersz na liście interfejsów zostanie zaznaczony.
         */
        netTableView.getSelectionModel().getSelectedIndices().addListener(new ListChangeListener<Integer>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Integer> c) {
                if (netTableView.getSelectionModel().getSelectedItem() != null) {
                    switch (netTableView.getSelectionModel().getSelectedItem().getType()) {
                        case UDP:
                            commPortSettingsView2 .setVisible(false);
                            netPortSettingsView .setVisible(true);

                            break;
                        case MSTP:
                            commPortSettingsView2 .setVisible(true);
                            netPortSettingsView .setVisible(false);

                            break;
                        default:
                            commPortSettingsView2 .setVisible(false);
                            netPortSettingsView .setVisible(false);
                            break;
                    }

                    // Ranges match the text listeners further down: port 1..65535, MAC 0..127, max
                    // master 1..127.
                    if (netPort_BacnetID_text.getText().matches("\\d*")) {
                        if (Integer.parseInt(netPort_BacnetID_text.getText()) > 0 && Integer.parseInt(netPort_BacnetID_text.getText()) <= 65535) {
                            connectButton.setDisable(false);
                        }
                    }

                    if (commPortMAC_text.getText().matches("\\d*")) {
                        if (Integer.parseInt(commPortMAC_text.getText()) >= 0 && Integer.parseInt(commPortMAC_text.getText()) <= 127) {
                            connectButton.setDisable(false);
                        }
                    }

                    if (commPortMaxMaster_text.getText().matches("\\d*")) {
                        if (Integer.parseInt(commPortMaxMaster_text.getText()) > 0 && Integer.parseInt(commPortMaxMaster_text.getText()) <= 127) {
                            connectButton.setDisable(false);
                        }
                    }
                } else {
                    connectButton.setDisable(true);
                }
            }
        });

        netTableView.setFixedCellSize(25);
        netTableView.minHeightProperty().bind(netTableView.prefHeightProperty());
        netTableView.maxHeightProperty().bind(netTableView.prefHeightProperty());

        netTypeCol.setCellValueFactory(cellData -> cellData.getValue().getTypeSP());
        netNameCol.setCellValueFactory(cellData -> cellData.getValue().getNameSP());
        netAddressCol.setCellValueFactory(cellData -> cellData.getValue().getAddressSP());
        netStatusCol.setCellValueFactory(cellData -> cellData.getValue().getStatusSP());

        fprogressBar.setProgress(0.0);
        baudrate_chooseBox.setItems(FXCollections.observableArrayList(
                9600, 19200, 38400, 57600, 76800, 115200));

        // Picking any rate enables the send button; nothing here disables it again.
        baudrate_chooseBox.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue ov, Number value, Number new_value) {
                baudrate_button.setDisable(false);
            }
        });

        // Accepts only digits in 1..127; anything else disables the button and empties the field.
        // Empty text matches the pattern but fails parseInt and lands in the catch, so a cleared
        // field also leaves the button off. Example: '128' parses, fails the range test and is
        // emptied. The clear is deferred with runLater so the field is not changed while its own
        // listener is still running.
        mac_TextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                mac_button.setDisable(true);
                Platform.runLater(() -> mac_TextField.clear());
            } else {
                try {
                    if (Integer.parseInt(newValue) <= 0 || Integer.parseInt(newValue) >= 128) {
                        mac_button.setDisable(true);
                        Platform.runLater(() -> mac_TextField.clear());
                    } else {
                        mac_button.setDisable(false);
                    }
                } catch (Exception e) {
                    mac_button.setDisable(true);
                    Platform.runLater(() -> mac_TextField.clear());
                }
            }
        });

        // Keeps the lower Who-Is bound to digits in 0..4194302. Both range buttons are disabled
        // while it exceeds a non-empty upper bound. Example: from 500 with to 100 disables them,
        // and from 50 with to 100 enables them.
        whoIsFrom_Text.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                Platform.runLater(() -> {
                    whoIsFrom_Text.clear();
                    sendWhoIsRange_button.setDisable(false);
                    button.setDisable(false);
                });
            } else {
                try {
                    if (Integer.parseInt(newValue) < 0 || Integer.parseInt(newValue) > 4194302) {
                        Platform.runLater(() -> whoIsFrom_Text.clear());
                    }

                    if (!whoIsTo_Text.getText().isEmpty()) {
                        if (Integer.parseInt(newValue) > Integer.parseInt(whoIsTo_Text.getText())) {
                            sendWhoIsRange_button.setDisable(true);
                            button.setDisable(true);
                        } else {
                            sendWhoIsRange_button.setDisable(false);
                            button.setDisable(false);
                        }
                    } else {
                        sendWhoIsRange_button.setDisable(false);
                        button.setDisable(false);
                    }
                } catch (NumberFormatException e) {
                    Platform.runLater(() -> {
                        whoIsFrom_Text.clear();
                        sendWhoIsRange_button.setDisable(false);
                        button.setDisable(false);
                    });
                }
            }
        });

        // Mirror of the lower-bound listener: digits in 0..4194302, with both buttons disabled
        // while this bound is below a non-empty lower bound. Example: to 20 with from 30 disables
        // them. An empty upper bound is later sent as 4194302.
        whoIsTo_Text.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                Platform.runLater(() -> {
                    whoIsTo_Text.clear();
                    sendWhoIsRange_button.setDisable(false);
                    button.setDisable(false);
                });
            } else {
                try {
                    if (Integer.parseInt(newValue) < 0 || Integer.parseInt(newValue) > 4194302) {
                        Platform.runLater(() -> whoIsTo_Text.clear());
                    }

                    if (!whoIsFrom_Text.getText().isEmpty()) {
                        if (Integer.parseInt(newValue) < Integer.parseInt(whoIsFrom_Text.getText())) {
                            sendWhoIsRange_button.setDisable(true);
                            button.setDisable(true);
                        } else {
                            sendWhoIsRange_button.setDisable(false);
                            button.setDisable(false);
                        }
                    } else {
                        sendWhoIsRange_button.setDisable(false);
                        button.setDisable(false);
                    }
                } catch (NumberFormatException e) {
                    Platform.runLater(() -> {
                        whoIsTo_Text.clear();
                        sendWhoIsRange_button.setDisable(false);
                        button.setDisable(false);
                    });
                }
            }
        });

        /**
         * Ustawia wybór wielu wierszy tabeli BACnetTable.
         */
        BACnetTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        BACnetTable.getSelectionModel().clearSelection();
        BACnetTable.getFocusModel().focus(null);

        /**
         * Nasłuchuje, kiedy wiersz na liście BLC tabeli BACnetTable
         * zostanie zaznaczony.
         */
        BACnetTable.getSelectionModel().getSelectedIndices().addListener(new ListChangeListener<Integer>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Integer> c) {
                if (buttonSelected == 2) {
                    if ((BACnetTable.getSelectionModel().getSelectedItems().size() == 1) && (BACnetTable.getSelectionModel().getSelectedItem() != null)) {
                            programing_button.setDisable(false);
                            program_button.setDisable(false);
                            objectsList_button.setDisable(false);
                            bindDevice_Label.setText("Device " + BACnetTable.getSelectionModel().getSelectedItem().getId());
                            setLabelIcon("");
                    } else {
                        program_button.setDisable(true);
                        programing_button.setDisable(true);
                        objectsList_button.setDisable(true);
                        bindDevice_Label.setText("");
                        setLabelIcon("");
                    }
                } else {
                    program_button.setDisable(true);
                    programing_button.setDisable(true);
                    objectsList_button.setDisable(true);
                    bindDevice_Label.setText("");
                    setLabelIcon("");
                }

                /**
                 * Aktywuje przycisk Upload.
                 */
                if (BACnetTable.getSelectionModel().getSelectedItems().size() > 0
                        && appDevice.getLoader().isFirmwareCompatibile()) {
                    loadButton.setDisable(false);
                } else {
                    loadButton.setDisable(true);
                }

                /**
                 * Aktywuje przycisk Wink.
                 */
                if (BACnetTable.getSelectionModel().getSelectedItems().size() == 1 && isReadyForWink(BACnetTable.getSelectionModel().getSelectedItem())) {
                    WinkButton.setDisable(false);
                } else {
                    WinkButton.setDisable(true);
                }

                /**
                 * Aktualizuje liczbę zaznaczonych BLC.
                 */
                numebrOfBLCselected_Label.setText(Integer.toString(BACnetTable.getSelectionModel().getSelectedIndices().size()));

            }
        });

        // Same sizing rule as the program table: the connect handler sets prefHeight from the row
        // count, and min and max follow it.
        BACnetTable.setFixedCellSize(25);
        BACnetTable.minHeightProperty().bind(BACnetTable.prefHeightProperty());
        BACnetTable.maxHeightProperty().bind(BACnetTable.prefHeightProperty());

        inctanceCol1.setCellValueFactory(cellData -> cellData.getValue().idProperty());
        nameCol1.setCellValueFactory(cellData -> cellData.getValue().nameProperty());

        mstpTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        mstpTableView.setFixedCellSize(25);
        mstpTableView.minHeightProperty().bind(mstpTableView.prefHeightProperty());
        mstpTableView.maxHeightProperty().bind(mstpTableView.prefHeightProperty());

        // The MS/TP table drives the same Wink rule and selection counter as the device table,
        // because only one of the two tables is visible at a time.
        mstpTableView.getSelectionModel().getSelectedIndices().addListener(new ListChangeListener<Integer>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Integer> c) {
                if (mstpTableView.getSelectionModel().getSelectedItems().size() == 1 && isReadyForWink(mstpTableView.getSelectionModel().getSelectedItem())) {
                    WinkButton.setDisable(false);
                } else {
                    WinkButton.setDisable(true);
                }

                /**
                 * Aktualizuje liczbę zaznaczonych BLC.
                 */
                numebrOfBLCselected_Label.setText(Integer.toString(mstpTableView.getSelectionModel().getSelectedIndices().size()));
            }
        });

        bindIcon_error.setVisible(false);

        // Binding starts idle before its list is filled with empty lines.
        Binding.setStatus(Binding.BindingStatus.IDLE);

        bindLine_col.setCellValueFactory(cellData -> cellData.getValue().getLineNumber());
        bindSrcCol.setCellValueFactory(cellData -> cellData.getValue().getSrcObjStr());
        bindDestCol.setCellValueFactory(cellData -> cellData.getValue().getDestObjStr());
        bindTypeCol.setCellValueFactory(cellData -> cellData.getValue().getBindTypeStr());
        bindPriority_col.setCellValueFactory(cellData -> cellData.getValue().getPriorityStr());
        bindTimeCol.setCellValueFactory(cellData -> cellData.getValue().getTime());

        // Filled the same way as the program list, so binding line n is at index n-1.
        for (int i = 0; i < Binding.getMaxLines(); i++) {
            Binding.getSmBindList().add(new BindData(i + 1));
        }

        // Binding downloads can change the list from worker threads, so the table reset is queued
        // on the FX thread.
        Binding.getSmBindList().addListener(new ListChangeListener() {
            @Override
            public void onChanged(ListChangeListener.Change c) {
                while (c.next()) {
                    Platform.runLater(() -> {
                        bindTableView.setItems(Binding.getSmBindList());
                    });
                }
            }
        });

        bindTableView.setEditable(false);
        bindTableView.setItems(Binding.getSmBindList());
        bindTableView.setPlaceholder(new Label("No instructions in program"));
        bindTableView.getPlaceholder().setVisible(false);
        bindTableView.setFixedCellSize(25);
        bindTableView.minHeightProperty().bind(bindTableView.prefHeightProperty());
        bindTableView.maxHeightProperty().bind(bindTableView.prefHeightProperty());

        bindTableView.getSelectionModel().clearSelection();

        // Edit and Clear both act on getSelectedItem, so they need exactly one selected line.
        bindTableView.getSelectionModel().getSelectedIndices().addListener(new ListChangeListener<Integer>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Integer> c) {
                if (bindTableView.getSelectionModel().getSelectedItems().size() == 1) {
                    bindEdit_button.setDisable(false);
                    bindClear_button.setDisable(false);
                } else {
                    bindEdit_button.setDisable(true);
                    bindClear_button.setDisable(true);
                }
            }
        });

        bindTableView.setRowFactory(table -> {
            // A used line whose destination is not in SmartProgramming's object trigger list turns
            // tomato, and other rows are striped by index parity. Rows are reused, so the style is
            // recomputed on every update.
            TableRow<BindData> row = new TableRow<BindData>() {
                @Override

                public void updateItem(BindData item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null && !item.isEmpty()) {
                        if (!SmartProgramming.getObjectTrigList().contains(item.getDestObj())) {
                            setStyle("-fx-background: tomato;");
                        } else if (getIndex() % 2 == 0) {
                            setStyle("-fx-background: #ededed;");
                        } else {
                            setStyle("-fx-background: #F8F8F8;");
                        }
                    } else {
                        if (getIndex() % 2 == 0) {
                            setStyle("-fx-background: #ededed;");
                        } else {
                            setStyle("-fx-background: #F8F8F8;");
                        }
                    }
                }
            };

            // A double click opens the binding editor on the clicked line, which the first click
            // selected.
            row.setOnMouseClicked(mouseEvent -> {
                if (mouseEvent.getClickCount() == 2) {
                    bindEdit_Action(null);
                }
            });

            return row;
        });

        // Only the list's entries are shown. bindEditOK_Action stores bind type 0 whatever is
        // picked, and the box is locked just below.
        bindType_cb.setItems(FXCollections.observableArrayList("Confirmed COV", "Unonfirmed COV", "Polling"));
        bindType_cb.setValue("Unonfirmed COV");

        bindType_cb.setDisable(true);

        // Runs checkSrcString with no target line, so typing only updates bindParser_Src and the
        // text colour. The source is written into a line only in bindEditOK_Action.
        bindSrc_text.textProperty().addListener((observable, oldValue, newValue) -> {
            bindParser_Src = checkSrcString(newValue, null);
            if (bindParser_Src) {
                bindSrc_text.setStyle("-fx-text-fill: #222222;");
            } else {
                bindSrc_text.setStyle("-fx-text-fill: tomato;");
            }

        });

        // Same offered priorities as the program editor: 1 to 5 and 7 to 16.
        bindPriority_cb.setItems(FXCollections.observableArrayList(new UnsignedInteger(1),
                new UnsignedInteger(2),
                new UnsignedInteger(3),
                new UnsignedInteger(4),
                new UnsignedInteger(5),
                new UnsignedInteger(7),
                new UnsignedInteger(8),
                new UnsignedInteger(9),
                new UnsignedInteger(10),
                new UnsignedInteger(11),
                new UnsignedInteger(12),
                new UnsignedInteger(13),
                new UnsignedInteger(14),
                new UnsignedInteger(15),
                new UnsignedInteger(16)));

        // Colours the destination box tomato when another binding line already uses the chosen
        // object, and white when it is free or is the selected line's own destination. It reads
        // the selected binding line, so it relies on bindEdit_Action having opened the editor over
        // a selection.
        bindDest_cb.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (bindDest_cb.getSelectionModel().getSelectedItem() != null) {
                    if (bindTableView.getSelectionModel().getSelectedItem().getDestObj() != null) {
                        if (!(bindTableView.getSelectionModel().getSelectedItem().getDestObj().equals(bindDest_cb.getSelectionModel().getSelectedItem()))) {
                            if (Binding.isDestObjectUsed(bindDest_cb.getSelectionModel().getSelectedItem())) {
                                bindDest_cb.setStyle("-fx-background-color: tomato;");
                            } else {
                                bindDest_cb.setStyle("-fx-background-color: white;");
                            }
                        } else {
                            bindDest_cb.setStyle("-fx-background-color: white;");
                        }
                    } else {
                        if (Binding.isDestObjectUsed(bindDest_cb.getSelectionModel().getSelectedItem())) {
                            bindDest_cb.setStyle("-fx-background-color: tomato;");
                        } else {
                            bindDest_cb.setStyle("-fx-background-color: white;");
                        }
                    }
                }
            }
        });

        // Sets bindParser_Time for any integer text. A value below 1, such as '0' or '-5', puts
        // the previous text back. Text that fails to parse, such as 'x' or a number past int
        // range, empties the field and clears the flag. Both setText calls re-enter this listener
        // with the new text, which then runs the same checks.
        bindTime_text.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() >= 1) {
                try {
                    bindParser_Time = true;
                    if (Integer.parseInt(newValue) < 1) {
                        bindTime_text.setText(oldValue);
                    }
                } catch (Exception e) {
                    bindTime_text.setText("");
                    bindParser_Time = false;
                }
            } else {
                bindParser_Time = false;
            }
        });

        // Initial state of the two program buttons follows the selection count, just as the table
        // listener does later.
        program_button.setDisable(BACnetTable.getSelectionModel().getSelectedItems().size() != 1);

        programing_button.setDisable(BACnetTable.getSelectionModel().getSelectedItems().size() != 1);

        bind_cb.setItems(FXCollections.observableArrayList("Run", "Halt", "Restart", "Unload"));

        bind_cb.setValue("");

        // Same name-to-number mapping as the smart-switching box, but the write goes to program
        // object 101 on Binding's device, which showProgramPanels sets. The status is then read
        // back through Binding.
        bind_cb.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                int value = -1;
                if (bind_cb.getValue() != null) {
                    switch (bind_cb.getValue()) {
                        case "Run":
                            value = 2;
                            break;
                        case "Halt":
                            value = 3;
                            break;
                        case "Restart":
                            value = 4;
                            break;
                        case "Unload":
                            value = 5;
                            break;
                    }

                    if (value > 1) {
                        WritePropertyRequest wpr = new WritePropertyRequest(
                                new ObjectIdentifier(ObjectType.program, 101),
                                PropertyIdentifier.programChange,
                                null,
                                new ProgramRequest(value),
                                null);

                        appDevice.getLocalDevice().send(Binding.getBlcToProgram().getRemoteDevice().getAddress(), wpr);
                        try {
                            Binding.readProgramStatus();
                        } catch (BACnetException ex) {
                            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (PropertyValueException ex) {
                            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }

            }
        });

        // The table is filled only when at least one interface was found.
        if (!(netList.isEmpty()) && netList.size() >= 1) {
            for (NetPort it : netList) {
                netListDispaly.add(it.getDisplayName());
            }
            netListString = FXCollections.observableArrayList(netListDispaly);
            netTableView.setItems(netList);

            // Height is rows times 25 plus 38, capped at 463. Three interfaces give 113 pixels,
            // and twenty would give 538, which is capped to 463.
            netTableView.prefHeightProperty().setValue(Math.min((netTableView.getItems().size() * netTableView.getFixedCellSize()) + 38.0, 463.0));
            netTableView.getSelectionModel().clearSelection();
            netTableView.getFocusModel().focus(null);
        }

        // Accepts 1..65535 and enables Connect only while an interface is selected.
        // connectButtonAction passes this value to setUdpPort.
        netPort_BacnetID_text.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                connectButton.setDisable(true);
                Platform.runLater(() -> netPort_BacnetID_text.clear());
            } else {
                try {
                    if (!(Integer.parseInt(newValue) > 0 && Integer.parseInt(newValue) <= 65535)) {
                        connectButton.setDisable(true);
                        netPort_BacnetID_text.clear();
                        Platform.runLater(() -> netPort_BacnetID_text.clear());
                    } else {
                        if (netTableView.getSelectionModel().getSelectedItem() != null) {
                            connectButton.setDisable(false);
                        }
                    }
                } catch (Exception e) {
                    connectButton.setDisable(true);
                    Platform.runLater(() -> netPort_BacnetID_text.clear());
                }
            }
        });

        // Accepts 0..127, so Byte.parseByte in connectButtonAction can hold any value that gets
        // through. Invalid text is cleared at once and Connect disabled.
        commPortMAC_text.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                connectButton.setDisable(true);
                commPortMAC_text.clear();
            } else {
                try {
                    if (!(Integer.parseInt(newValue) >= 0 && Integer.parseInt(newValue) <= 127)) {
                        connectButton.setDisable(true);
                        commPortMAC_text.clear();
                    } else {
                        if (netTableView.getSelectionModel().getSelectedItem() != null) {
                            connectButton.setDisable(false);
                        }
                    }
                } catch (Exception e) {
                    connectButton.setDisable(true);
                    commPortMAC_text.clear();
                }
            }
        });

        // Max master must be 1..127, so 0 is rejected here although the MAC field accepts it. Like
        // the MAC, it is read with Byte.parseByte on connect.
        commPortMaxMaster_text.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*")) {
                connectButton.setDisable(true);
                commPortMaxMaster_text.clear();
            } else {
                try {
                    if (!(Integer.parseInt(newValue) > 0 && Integer.parseInt(newValue) <= 127)) {
                        connectButton.setDisable(true);
                        commPortMaxMaster_text.clear();
                    } else {
                        if (netTableView.getSelectionModel().getSelectedItem() != null) {
                            connectButton.setDisable(false);
                        }
                    }
                } catch (Exception e) {
                    connectButton.setDisable(true);
                    commPortMaxMaster_text.clear();
                }
            }
        });

        // Starts on the device table, with the MS/TP table, firmware labels and upgrade panel
        // hidden.
        BACnetTable.setVisible(true);
        button.setVisible(true);
        mstpTableView.setVisible(false);
        upgradeInfo_Labels.setVisible(false);
        upgrade_panel.setVisible(false);
        objectsList_button.setDisable(true);

        // The object-list columns read MyBACnetObject properties, so cells follow changes to those
        // properties.
        objectList_Obj_Col.setCellValueFactory(cellData -> cellData.getValue().getObjStr());
        objectList_Name_Col.setCellValueFactory(cellData -> cellData.getValue().getNameStr());
        objectList_Visible_Col.setCellValueFactory(cellData -> cellData.getValue().getVisible());
        objectList_Delete_Col.setCellValueFactory(cellData -> cellData.getValue().getDelete());
        objectList_Command_Col.setCellValueFactory(cellData -> cellData.getValue().getCommand());
        objectList_Edit_Col.setCellValueFactory(cellData -> cellData.getValue().getEdit());
    }

    /**
     * View switches share one pattern: record the view in buttonSelected, show one panel and hide
     * the rest, give one navigation button the selected style, and stop both program-state
     * pollers, which only the two program panels start.
     */
    @FXML
    private void showLog(ActionEvent event) {
        buttonSelected = 5;

        bacnet_Panel.setVisible(false);
        upgrade_panel.setVisible(false);
        mstp_panel.setVisible(false);
        logPanel.setVisible(true);
        programPanel.setVisible(false);
        smartProgram_Panel.setVisible(false);

        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button_selected");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button");
        connection_Panel.setVisible(false);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");

        SmartProgramming.getPgState().stop();
        Binding.getPgState().stop();

    }

    /**
     * Swaps the device table for the MS/TP table, whose selection feeds baudrateAction, macAction
     * and winkAction. Both selections are cleared, and flash, time sync and requery are hidden
     * because they act on the device table.
     */
    @FXML
    private void showMSTPmenu(ActionEvent event) {
        buttonSelected = 4;

        BACnetTable.setVisible(false);
        BACnetTable.getSelectionModel().clearSelection();
        mstpTableView.setVisible(true);
        mstpTableView.getSelectionModel().clearSelection();
        bacnet_Panel.setVisible(true);
        upgrade_panel.setVisible(false);
        mstp_panel.setVisible(true);
        logPanel.setVisible(false);
        programPanel.setVisible(false);
        smartProgram_Panel.setVisible(false);

        refindButtons.setVisible(true);
        sendWhoIsRange_button.setVisible(true);
        flashButton.setVisible(false);
        timeSynchButton.setVisible(false);
        requeryButton.setVisible(false);

        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button_selected");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button");
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");

        SmartProgramming.getPgState().stop();
        Binding.getPgState().stop();

    }

    /**
     * Turns the chosen rate into its position in the list, from 9600 as 1 up to 115200 as 6. That
     * number is written to the present value of multi-state value 101 on each selected MS/TP
     * device, one request per device. Example: 57600 writes 4.
     */
    @FXML
    private void baudrateAction(ActionEvent event) {
        int value = 0;
        choosenBLCs = mstpTableView.getSelectionModel().getSelectedItems();

        switch (baudrate_chooseBox.getValue()) {
            case 9600:
                value = 1;
                break;
            case 19200:
                value = 2;
                break;
            case 38400:
                value = 3;
                break;
            case 57600:
                value = 4;
                break;
            case 76800:
                value = 5;
                break;
            case 115200:
                value = 6;
                break;
            default:
                break;
        }

        for (Device dev : choosenBLCs) {
            WritePropertyRequest wpr = new WritePropertyRequest(new ObjectIdentifier(ObjectType.multiStateValue, 101),
                    PropertyIdentifier.presentValue,
                    null,
                    new UnsignedInteger(value),
                    null);

            appDevice.getLocalDevice().send(dev.getRemoteDevice().getAddress(), wpr);
        }
    }

    /**
     * Once a firmware file has been read and the loader reports compatibility, the device table
     * shows the loader's compatible list. It is set to null first so a repeat with the same list
     * still counts as a change.
     */
    @FXML
    private void showUpgrademenu(ActionEvent event) {
        buttonSelected = 3;

        bacnet_Panel.setVisible(true);
        BACnetTable.setVisible(true);
        BACnetTable.getSelectionModel().clearSelection();
        // The selection was just cleared, so Wink is turned off to match.
        WinkButton.setDisable(true);
        if (appDevice.getLoader().isFirmwareCompatibile()) {
            BACnetTable.setItems(null);
            BACnetTable.setItems(appDevice.getLoader().getCompatibleBLCs());
        }
        upgrade_panel.setVisible(true);
        refindButtons.setVisible(false);
        sendWhoIsRange_button.setVisible(false);
        flashButton.setVisible(false);
        timeSynchButton.setVisible(false);
        requeryButton.setVisible(false);
        mstp_panel.setVisible(false);
        logPanel.setVisible(false);
        programPanel.setVisible(false);
        smartProgram_Panel.setVisible(false);
        mstpTableView.setVisible(false);
        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button_selected");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button");
        connection_Panel.setVisible(false);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");
        connection_Panel.setVisible(false);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");

        SmartProgramming.getPgState().stop();
        Binding.getPgState().stop();
    }

    /**
     * Forwards to the loader; button and table states are left to the loader's own callbacks
     * through the public setters below.
     */
    @FXML
    private void cancelLoad(ActionEvent event) {
        appDevice.getLoader().cancelLoading();
    }

    /**
     * Resets every device selected in the main table, whichever view is showing.
     */
    @FXML
    private void sendReset(ActionEvent event) {
        appDevice.sendReset(BACnetTable.getSelectionModel().getSelectedItems());
    }

    /**
     * Needs exactly one MS/TP device. appDevice checks whether the typed MAC is already used on
     * that device's network, and the MAC is sent only if it is not. The field is cleared in every
     * branch, which also disables the button through its listener.
     */
    @FXML
    private void macAction(ActionEvent event) {
        if (mstpTableView.getSelectionModel().getSelectedItems().size() != 1) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("MS/TP SET MAC ADDRESS");
            alert.setHeaderText("Warning");

            String s = "Choose only one device!";
            alert.setContentText(s);

            alert.show();

            mac_TextField.clear();
        } else if (appDevice.containsMAC(mstpTableView.getSelectionModel().getSelectedItems().get(0).networkProperty().getValue(), mac_TextField.getText())) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("MS/TP SET MAC ADDRESS");
            alert.setHeaderText("Warning");

            String s = "This MAC is already used";
            alert.setContentText(s);

            alert.show();

            mac_TextField.clear();
        } else {
            // parseInt cannot fail here, because the field listener keeps only digits in 1..127
            // and the button is disabled otherwise.
            appDevice.sendMAC(mstpTableView.getSelectionModel().getSelectedItems().get(0), Integer.parseInt(mac_TextField.getText()));
            mac_TextField.clear();
        }
    }

    @FXML
    private void mac_checkTextField(ActionEvent event) {
    }

    /**
     * Opens the binding editor over the selected line and locks the table and its buttons until OK
     * succeeds or Cancel is pressed. Filling the fields fires their listeners, so the validity
     * flags and colours reflect the line's stored values. A line with no destination, or an empty
     * destination text, starts with no destination chosen.
     */
    @FXML
    private void bindEdit_Action(ActionEvent event) {
        bindParser_Type = true;
        bindEditPanel.setVisible(true);
        bindTableView.setDisable(true);
        bindEdit_button.setDisable(true);
        bindRefresh_button.setDisable(true);
        bindSend_button.setDisable(true);

        bindSrc_text.setText(bindTableView.getSelectionModel().getSelectedItem().getSrcObjStr().get());
        bindType_cb.setValue(bindTableView.getSelectionModel().getSelectedItem().getBindTypeStr().get());
        bindTime_text.setText(String.valueOf(bindTableView.getSelectionModel().getSelectedItem().getTime().get()));

        if (bindTableView.getSelectionModel().getSelectedItem().getPriority() != null) {
            bindPriority_cb.setValue(bindTableView.getSelectionModel().getSelectedItem().getPriority());
        } else {
            bindPriority_cb.setValue(null);
        }

        if ((bindTableView.getSelectionModel().getSelectedItem().getDestObj() != null)) {
            if (bindTableView.getSelectionModel().getSelectedItem().getDestObjStr().isNotEmpty().get()) {
                bindDest_cb.setValue(bindTableView.getSelectionModel().getSelectedItem().getDestObj());
            } else {
                bindDest_cb.setValue(null);
            }

        } else {
            bindDest_cb.setValue(null);
        }
    }

    @FXML
    private void bindEditOK_Action(ActionEvent event) {
        // Nothing is saved unless the source text parsed, the time is valid and a destination is
        // chosen.
        if (bindParser_Src && bindParser_Time && bindDest_cb.getValue() != null) {

            // When a line that already has a destination switches to one that another line uses,
            // the method returns without a message and leaves the editor open. Keeping the same
            // destination skips the check.
            if (bindTableView.getSelectionModel().getSelectedItem().getDestObj() != null) {
                if (!(bindTableView.getSelectionModel().getSelectedItem().getDestObj().equals(bindDest_cb.getValue()))) {
                    if (Binding.isDestObjectUsed(bindDest_cb.getValue())) {
                        return;
                    }
                }
            }

            // With the priority box disabled, the line is saved with fixed priority 16. Otherwise
            // a priority must be chosen, or nothing is saved and the editor stays open.
            if (bindPriority_cb.isDisable()) {
                // Called with the line this time, so the parsed device number and source object
                // are written into it. The listener's earlier call with null wrote nothing.
                checkSrcString(bindSrc_text.getText(), bindTableView.getSelectionModel().getSelectedItem());
                bindTableView.getSelectionModel().getSelectedItem().setDestObj(bindDest_cb.getValue().getObjectType().intValue(), bindDest_cb.getValue().getInstanceNumber());
                bindTableView.getSelectionModel().getSelectedItem().setPriority(new UnsignedInteger(16));
                bindTableView.getSelectionModel().getSelectedItem().setBindType(new UnsignedInteger(0));
                bindTableView.getSelectionModel().getSelectedItem().setTime(new UnsignedInteger(Integer.parseInt(bindTime_text.getText())));
                bindTableView.getSelectionModel().getSelectedItem().setEmpty(false);

                // The table reset and the edit icon are queued so the table redraws the changed
                // line after this handler returns.
                Platform.runLater(() -> {
                    bindTableView.setItems(Binding.getSmBindList());
                    setLabelIcon("edit");
                });

                bindEditPanel.setVisible(false);
                bindTableView.setDisable(false);
                bindEdit_button.setDisable(false);
                bindRefresh_button.setDisable(false);
                bindSend_button.setDisable(false);
            } else {
                if (bindPriority_cb.getValue() != null) {
                    checkSrcString(bindSrc_text.getText(), bindTableView.getSelectionModel().getSelectedItem());
                    bindTableView.getSelectionModel().getSelectedItem().setDestObj(bindDest_cb.getValue().getObjectType().intValue(), bindDest_cb.getValue().getInstanceNumber());
                    bindTableView.getSelectionModel().getSelectedItem().setBindType(new UnsignedInteger(0));
                    bindTableView.getSelectionModel().getSelectedItem().setTime(new UnsignedInteger(Integer.parseInt(bindTime_text.getText())));
                    bindTableView.getSelectionModel().getSelectedItem().setPriority(bindPriority_cb.getValue());
                    bindTableView.getSelectionModel().getSelectedItem().setEmpty(false);

                    Platform.runLater(() -> {
                        bindTableView.setItems(Binding.getSmBindList());
                        setLabelIcon("edit");
                    });

                    bindEditPanel.setVisible(false);
                    bindTableView.setDisable(false);
                    bindEdit_button.setDisable(false);
                    bindRefresh_button.setDisable(false);
                    bindSend_button.setDisable(false);
                }
            }
        }
    }

    /**
     * Discards the editor. The line is unchanged, because only bindEditOK_Action writes to it.
     */
    @FXML
    private void bindEditCancel_Action(ActionEvent event) {
        bindEditPanel.setVisible(false);
        bindTableView.setDisable(false);
        bindEdit_button.setDisable(false);
        bindRefresh_button.setDisable(false);
        bindSend_button.setDisable(false);
        bindParser_Type = false;
    }

    /**
     * Opens the binding view for the one device selected in the table; the view button is enabled
     * only in that case. The binding poller starts at the end.
     */
    @FXML
    private void showProgramPanels(ActionEvent event) throws BACnetException, PropertyValueException {

        buttonSelected = 6;

        Binding.setBlcToProgram(BACnetTable.getSelectionModel().getSelectedItem());
        bacnet_Panel.setVisible(false);
        upgrade_panel.setVisible(false);
        mstp_panel.setVisible(false);
        logPanel.setVisible(false);
        programPanel.setVisible(true);
        // Passes the negation of the visibility just set, which is false, so automatic Who-Is
        // stops while this panel is open.
        appDevice.setAutoSendWhoIs(!programPanel.isVisible());
        smartProgram_Panel.setVisible(false);

        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button_selected");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button");
        connection_Panel.setVisible(false);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");

        SmartProgramming.getPgState().stop();

        bindDevice_Label.setText("Device " + Binding.getBlcToProgram().getId() + " > Smart Binding");

        // The icon follows the line count before the reload below, so it reflects what was in the
        // list when the panel opened.
        if (Binding.getNumberOfLines() > 0) {
            setLabelIcon("edit");
        } else {
            setLabelIcon("");
        }

        // Order matters: the list is reloaded and the program status read before the state poller
        // starts.
        Binding.reloadBindList();
        Binding.readProgramStatus();

        Binding.getPgState().start();
    }

    /**
     * Reads the object list of the single selected device on the FX thread.
     */
    @FXML
    private void readObjectList_Action(ActionEvent event) {
        BACnetTable.getSelectionModel().getSelectedItem().readObjectList();
    }

    /**
     * For each selected device, writes to multi-state value 102: 2 when the device reports a flash
     * memory version above 0, otherwise 1. Unlike the other writes here, the send takes the remote
     * device itself rather than its address.
     */
    @FXML
    private void handleButtonFlashAction(ActionEvent event) throws BACnetException {
        choosenBLCforSave = BACnetTable.getSelectionModel().getSelectedItems();
        for (Device dev : choosenBLCforSave) {
            WritePropertyRequest wpr;
            if (dev.getFlashMemoryVersion() > 0) {
                wpr = new WritePropertyRequest(new ObjectIdentifier(ObjectType.multiStateValue, 102),
                        PropertyIdentifier.presentValue,
                        null,
                        new UnsignedInteger(2),
                        null);
            } else {
                wpr = new WritePropertyRequest(new ObjectIdentifier(ObjectType.multiStateValue, 102),
                        PropertyIdentifier.presentValue,
                        null,
                        new UnsignedInteger(1),
                        null);
            }

            appDevice.getLocalDevice().send(dev.getRemoteDevice(), wpr);
        }
    }

    /**
     * Asks appDevice to read the properties of the known devices again; the table follows through
     * its property bindings.
     */
    @FXML
    private void handleButtonRequeryAction(ActionEvent event) {
        appDevice.readPropertiesFromDevices();
    }

    /**
     * Returns to the connection view and clears both device selections, which also turns off every
     * button those selections enable.
     */
    @FXML
    private void connectionView_Action(ActionEvent event) {
        buttonSelected = 1;

        BACnetTable.getSelectionModel().clearSelection();
        mstpTableView.getSelectionModel().clearSelection();

        connection_Panel.setVisible(true);
        bacnet_Panel.setVisible(false);
        upgrade_panel.setVisible(false);
        mstp_panel.setVisible(false);
        logPanel.setVisible(false);
        programPanel.setVisible(false);
        smartProgram_Panel.setVisible(false);

        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button");
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button_selected");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button");

        SmartProgramming.getPgState().stop();
        Binding.getPgState().stop();
    }

    /**
     * Broadcasts one Who-Is for the typed range without storing it. An empty lower bound means 0
     * and an empty upper bound means 4194302, so '' and '200' ask for 0..200. Any exception only
     * prints a line to standard output.
     */
    @FXML
    private void sendWhoIsRange_Action(ActionEvent event) {
        try {
            int from;
            if (whoIsFrom_Text.getText().isEmpty()) {
                from = 0;
            } else {
                from = Integer.parseInt(whoIsFrom_Text.getText());
            }

            int to;
            if (whoIsTo_Text.getText().isEmpty()) {
                to = 4194302;
            } else {
                to = Integer.parseInt(whoIsTo_Text.getText());
            }

            appDevice.getLocalDevice().sendGlobalBroadcast(new WhoIsRequest(new UnsignedInteger(from), new UnsignedInteger(to)));
        } catch (Exception e) {
            System.out.println("NIE WYSZLO");
        }
    }

    /**
     * Sends both a local-time and a UTC time synchronization broadcast, each carrying a freshly
     * built DateTime.
     */
    @FXML
    private void timeSynchAction(ActionEvent event) {
        appDevice.getLocalDevice().sendGlobalBroadcast(new TimeSynchronizationRequest(new DateTime()));
        appDevice.getLocalDevice().sendGlobalBroadcast(new UTCTimeSynchronizationRequest(new DateTime()));
    }

    /**
     * Winks the selection of whichever table is visible, checking the MS/TP table first.
     */
    @FXML
    private void winkAction(ActionEvent event) {
        if (mstpTableView.isVisible()) {
            appDevice.sendWink(mstpTableView.getSelectionModel().getSelectedItems());
        } else {
            appDevice.sendWink(BACnetTable.getSelectionModel().getSelectedItems());
        }
    }

    private void activePanel(APP_PANELS panel) {
        switch (panel) {

            case PANEL_NAVIGATOR:

                break;
            case PANEL_UPGRADE:

                break;
            case PANEL_MSTP_NETWORK:

                break;
            case PANEL_LOG:

                break;
            case PANEL_SB:

                break;
            case PANEL_SS:

                break;
        }
    }

    /**
     * Empties the binding list, then on a worker thread reads the device's object list and starts
     * the download with request 0. The device is taken from the selection on the FX thread before
     * the thread starts. Refresh stays disabled here; setBindRefresh_button lets other code enable
     * it again.
     */
    @FXML
    private void bindDownload_Action(ActionEvent event) {
        Binding.clearSmBindList();
        bindRefresh_button.setDisable(true);
        Device selected = BACnetTable.getSelectionModel().getSelectedItem();
        new Thread(() -> {
            try {

                selected.readObjectList();
                Binding.sendDownloadReq(0);

            } catch (BACnetException | PropertyValueException ex) {
                Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }).start();
    }

    public void setBindRefresh_button(boolean v) {
        bindRefresh_button.setDisable(v);
    }

    /**
     * Marks the line for deletion instead of removing it, and shows the edit icon until the
     * program is sent.
     */
    @FXML
    private void bindClear_Action(ActionEvent event) {
        bindTableView.getSelectionModel().getSelectedItem().setDelete(true);
        setLabelIcon("edit");
    }

    /**
     * Disables Send and runs Binding.sendDeleteAll on a worker thread, so the window stays
     * responsive while the device is asked.
     */
    @FXML
    private void bindUpload_Action(ActionEvent event) {
        bindSend_button.setDisable(true);
        new Thread(() -> {
            try {
                Binding.sendDeleteAll();

            } catch (PropertyValueException | BACnetException ex) {
                Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }).start();
    }

    @FXML
    private void smpgClear_Action(ActionEvent event) {
        List<Integer> idToClear = new ArrayList<>();

        for (SmartProgram smpg : smpgTableView.getSelectionModel().getSelectedItems()) {
            idToClear.add(smpg.getLineInt().get());
        }

        for (Integer id : idToClear) {
            SmartProgramming.getSmPGList().set(id - 1, new SmartProgram(new UnsignedInteger(id),
                    true,
                    false,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null));
        }

        setLabelIcon("edit");
        bindDevice_Label.setText("Device " + SmartProgramming.getBlcToProgram().getId() + " > Smart Switching");
    }

    /**
     * Blanks every editor field and sets the time to '0'. Both check boxes end unchecked, so the
     * trigger and condition boxes end disabled.
     */
    private void smpgEditClearForm() {
        smpgTrig_CheckBox.setSelected(false);
        smpgTrigObj_cb.getSelectionModel().clearSelection();
        smpgTrigState_cb.getSelectionModel().clearSelection();
        smpgTrigTime_Text.setText("0");
        smpgCond_CheckBox.setSelected(false);
        smpgCondObj_cb.getSelectionModel().clearSelection();
        smpgCondState_cb.getSelectionModel().clearSelection();
        smpgActComm_cb.getSelectionModel().clearSelection();
        smpgActObj_cb.getSelectionModel().clearSelection();
        smpgActPriority_cb.getSelectionModel().clearSelection();

        smpgTrig_Box.setDisable(!(smpgTrig_CheckBox.isSelected()));
        smpgCond_Box.setDisable(!(smpgCond_CheckBox.isSelected()));
    }

    /**
     * Opens the editor on the selected line and switches the table to single selection until OK or
     * Cancel restores multiple. An empty line only gets priority 16 preselected. A used line fills
     * every field, and its trigger object is marked tomato and left unselected when it is not in
     * SmartProgramming's object trigger list. State and command boxes are selected by the stored
     * number used as an index.
     */
    @FXML
    private void smpgEdit_Action(ActionEvent event) throws BACnetException {
        smpgEditClearForm();
        smpgEditPanel.setVisible(true);
        smpgTableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        if (!(smpgTableView.getSelectionModel().getSelectedItem().isEmpty())) {
            smpgTrig_CheckBox.setSelected(smpgTableView.getSelectionModel().getSelectedItem().isTrig());

            if (!SmartProgramming.getObjectTrigList().contains(smpgTableView.getSelectionModel().getSelectedItem().getTrigObj())) {
                smpgTrigObj_cb.getSelectionModel().clearSelection();
                smpgTrigObj_cb.setStyle("-fx-background-color: tomato;");
            } else {
                smpgTrigObj_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getTrigObj());
                smpgTrigObj_cb.setStyle("-fx-background-color: white;");
            }

            smpgTrigState_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getTrigState().intValue());
            smpgTrigTime_Text.setText(smpgTableView.getSelectionModel().getSelectedItem().getTrigTime().toString());
            smpgCond_CheckBox.setSelected(smpgTableView.getSelectionModel().getSelectedItem().isCond());
            smpgCondObj_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getCondObj());
            smpgCondState_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getCondState().intValue());
            smpgActComm_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getActCommand().intValue());
            smpgActObj_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getActObj());
            smpgActPriority_cb.getSelectionModel().select(smpgTableView.getSelectionModel().getSelectedItem().getPriority());
            smpgActPriority_cb.setDisable(false);

            smpgTrig_Box.setDisable(!(smpgTrig_CheckBox.isSelected()));
            smpgCond_Box.setDisable(!(smpgCond_CheckBox.isSelected()));

        } else {

            smpgActPriority_cb.getSelectionModel().select(new UnsignedInteger(16));

        }
    }

    /**
     * Clears the program list and starts SmarPGTimer with 5000. A worker thread then reads the
     * device's object list and sends download request 0. The device is captured on the FX thread
     * before the thread starts, and the label shows 0% at once.
     */
    @FXML
    private void smpgDownload_Action(ActionEvent event) throws BACnetException, PropertyValueException {
        smpgDownload_button.setDisable(true);
        SmartProgramming.clearSmPGList();
        SmarPGTimer.init(5000L);
        SmarPGTimer.start();

        Device selected = BACnetTable.getSelectionModel().getSelectedItem();
        new Thread(() -> {
            try {
                selected.readObjectList();
                SmartProgramming.sendDownloadReq(0);

            } catch (BACnetException | PropertyValueException ex) {
                Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }).start();

        Main.getController().setBindDevice_Label("Device " + SmartProgramming.getBlcToProgram().getId() + " > Smart Switching (getting 0%)");
    }

    /**
     * Disables Upload, starts SmarPGTimer with 5000 and runs SmartProgramming.sendUploadInit on a
     * worker thread, with the label set to 0%.
     */
    @FXML
    private void smpgUpload_Action(ActionEvent event) {
        smpgUpload_button.setDisable(true);
        SmarPGTimer.init(5000L);
        SmarPGTimer.start();

        new Thread(() -> {
            SmartProgramming.sendUploadInit();

        }).start();

        Main.getController().setBindDevice_Label("Device " + SmartProgramming.getBlcToProgram().getId() + " > Smart Switching (sending 0%)");

    }

    /**
     * Builds the line from the editor. An unchecked trigger or condition is stored as device
     * object 0 with state 0, and the trigger also gets time 0. States and the command are stored
     * as the selected index, so OFF is 0 and ON is 1. When the trigger is checked, its time text
     * must parse as an int.
     */
    @FXML
    private void smpgEditOK_Action(ActionEvent event) {
        ObjectIdentifier trigObj;
        UnsignedInteger trigState;
        UnsignedInteger trigTime;
        if (smpgTrig_CheckBox.isSelected()) {
            trigObj = smpgTrigObj_cb.getValue();
            trigState = new UnsignedInteger(smpgTrigState_cb.getSelectionModel().getSelectedIndex());
            trigTime = new UnsignedInteger(Integer.parseInt(smpgTrigTime_Text.getText()));

        } else {
            trigObj = new ObjectIdentifier(ObjectType.device, 0);
            trigState = new UnsignedInteger(0);
            trigTime = new UnsignedInteger(0);
        }

        ObjectIdentifier condObj;
        UnsignedInteger condState;

        if (smpgCond_CheckBox.isSelected()) {
            condObj = smpgCondObj_cb.getValue();
            condState = new UnsignedInteger(smpgCondState_cb.getSelectionModel().getSelectedIndex());
        } else {
            condObj = new ObjectIdentifier(ObjectType.device, 0);
            condState = new UnsignedInteger(0);
        }

        UnsignedInteger actComm = new UnsignedInteger(smpgActComm_cb.getSelectionModel().getSelectedIndex());
        UnsignedInteger priority = smpgActPriority_cb.getValue();

        // An empty line is replaced at index lineNumber-1 by a new object marked not empty. A used
        // line is updated in place through its setters, which keeps the same object in the list.
        if (smpgTableView.getSelectionModel().getSelectedItem().isEmpty()) {
            SmartProgramming.getSmPGList().set(smpgTableView.getSelectionModel().getSelectedItem().getLineNumber().intValue() - 1,
                    new SmartProgram(smpgTableView.getSelectionModel().getSelectedItem().getLineNumber(),
                            false,
                            smpgTrig_CheckBox.isSelected(),
                            trigObj,
                            trigState,
                            trigTime,
                            smpgCond_CheckBox.isSelected(),
                            condObj,
                            condState,
                            smpgActObj_cb.getValue(),
                            actComm,
                            priority));
        } else {
            smpgTableView.getSelectionModel().getSelectedItem().setTrig(smpgTrig_CheckBox.isSelected());
            smpgTableView.getSelectionModel().getSelectedItem().setTrigObj(trigObj);
            smpgTableView.getSelectionModel().getSelectedItem().setTrigState(trigState);
            smpgTableView.getSelectionModel().getSelectedItem().setTrigTime(trigTime);
            smpgTableView.getSelectionModel().getSelectedItem().setCond(smpgCond_CheckBox.isSelected());
            smpgTableView.getSelectionModel().getSelectedItem().setCondObj(condObj);
            smpgTableView.getSelectionModel().getSelectedItem().setCondState(condState);
            smpgTableView.getSelectionModel().getSelectedItem().setActObj(smpgActObj_cb.getValue());
            smpgTableView.getSelectionModel().getSelectedItem().setActCommand(actComm);
            priority = smpgActPriority_cb.getValue();
            smpgTableView.getSelectionModel().getSelectedItem().setPriority(priority);
        }

        // Resetting the items is deferred so the table redraws after this handler finishes
        // changing the list.
        Platform.runLater(() -> smpgTableView.setItems(SmartProgramming.getSmPGList()));

        SmartProgramming.setAdding(false);

        smpgTrig_CheckBox.setSelected(false);
        smpgTrigObj_cb.getSelectionModel().clearSelection();
        smpgTrigState_cb.getSelectionModel().clearSelection();
        smpgTrigTime_Text.setText("0");
        smpgCond_CheckBox.setSelected(false);
        smpgCondObj_cb.getSelectionModel().clearSelection();
        smpgCondState_cb.getSelectionModel().clearSelection();
        smpgActComm_cb.getSelectionModel().clearSelection();
        smpgActObj_cb.getSelectionModel().clearSelection();
        smpgActPriority_cb.getSelectionModel().clearSelection();

        smpgTrig_Box.setDisable(!(smpgTrig_CheckBox.isSelected()));
        smpgCond_Box.setDisable(!(smpgCond_CheckBox.isSelected()));

        bindDevice_Label.setText("Device " + SmartProgramming.getBlcToProgram().getId() + " > Smart Switching");

        setLabelIcon("edit");
        smpgTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        smpgEditPanel.setVisible(false);
    }

    /**
     * Discards the editor without touching the line, blanks the fields and restores multiple
     * selection.
     */
    @FXML
    private void smpgEditCancel_Action(ActionEvent event) {
        smpgEditPanel.setVisible(false);
        smpgTrig_CheckBox.setSelected(false);
        smpgTrigObj_cb.getSelectionModel().clearSelection();
        smpgTrigState_cb.getSelectionModel().clearSelection();
        smpgTrigTime_Text.setText("0");
        smpgCond_CheckBox.setSelected(false);
        smpgCondObj_cb.getSelectionModel().clearSelection();
        smpgCondState_cb.getSelectionModel().clearSelection();
        smpgActComm_cb.getSelectionModel().clearSelection();
        smpgActObj_cb.getSelectionModel().clearSelection();
        smpgActPriority_cb.getSelectionModel().clearSelection();

        smpgTrig_Box.setDisable(!(smpgTrig_CheckBox.isSelected()));
        smpgCond_Box.setDisable(!(smpgCond_CheckBox.isSelected()));
        smpgTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @FXML
    private void smpgAdd_Action(ActionEvent event) {
        List<Integer> idToClear = new ArrayList<>();

        for (SmartProgram smpg : smpgTableView.getSelectionModel().getSelectedItems()) {
            idToClear.add(smpg.getLineInt().get());
        }

        for (Integer id : idToClear) {
            SmartProgramming.getSmPGList().set(id - 1, new SmartProgram(new UnsignedInteger(id),
                    smpgCopied.isEmpty(),
                    smpgCopied.isTrig(),
                    smpgCopied.getTrigObj(),
                    smpgCopied.getTrigState(),
                    smpgCopied.getTrigTime(),
                    smpgCopied.isCond(),
                    smpgCopied.getCondObj(),
                    smpgCopied.getCondState(),
                    smpgCopied.getActObj(),
                    smpgCopied.getActCommand(),
                    smpgCopied.getPriority()));
        }
    }

    /**
     * Opens the smart-switching view for the one device selected in the table. Edit and Clear
     * start disabled, and automatic Who-Is is switched off because the panel is now visible. The
     * list is reloaded and the status read before the poller starts.
     */
    @FXML
    private void showSmPgPanels(ActionEvent event) throws BACnetException, PropertyValueException {
        buttonSelected = 7;

        SmartProgramming.setBlcToProgram(BACnetTable.getSelectionModel().getSelectedItem());
        bacnet_Panel.setVisible(false);
        upgrade_panel.setVisible(false);
        mstp_panel.setVisible(false);
        logPanel.setVisible(false);
        programPanel.setVisible(false);
        smartProgram_Panel.setVisible(true);

        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button_selected");
        connection_Panel.setVisible(false);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");

        smpgEdit_button.setDisable(true);
        smpgClear_button.setDisable(true);

        appDevice.setAutoSendWhoIs(!smartProgram_Panel.isVisible());
        if (SmartProgramming.getNumberOfLines() > 0) {
            setLabelIcon("edit");
            bindDevice_Label.setText("Device " + SmartProgramming.getBlcToProgram().getId() + " > Smart Switching");
        } else {
            setLabelIcon("");
            bindDevice_Label.setText("Device " + SmartProgramming.getBlcToProgram().getId() + " > Smart Switching");
        }

        SmartProgramming.reloadSmPGList();
        SmartProgramming.readProgramStatus();
        SmartProgramming.getPgState().start();
    }

    /**
     * Toggling the condition also clears its object and state, so a re-checked condition starts
     * blank.
     */
    @FXML
    private void smpgCond_CheckBoxAction(ActionEvent event) {
        smpgCond_Box.setDisable(!(smpgCond_CheckBox.isSelected()));
        smpgCondObj_cb.getSelectionModel().clearSelection();
        smpgCondState_cb.getSelectionModel().clearSelection();
    }

    /**
     * Toggling the trigger clears its object and state and puts the time back to '0'.
     */
    @FXML
    private void smpgTrig_CheckBoxAction(ActionEvent event) {
        smpgTrig_Box.setDisable(!(smpgTrig_CheckBox.isSelected()));
        smpgTrigObj_cb.getSelectionModel().clearSelection();
        smpgTrigState_cb.getSelectionModel().clearSelection();
        smpgTrigTime_Text.setText("0");
    }

    /**
     * Shows every discovered device and resets the loader's file state, so a firmware file chosen
     * earlier is dropped each time this view opens. setModel(255) is the same reset value
     * chooseFile uses when no file is picked. Upload is disabled until a new file is chosen.
     */
    @FXML
    private void bacnetView_Action(ActionEvent event) {
        buttonSelected = 2;

        bacnet_Panel.setVisible(true);
        BACnetTable.setVisible(true);
        BACnetTable.getSelectionModel().clearSelection();
        BACnetTable.setItems(appDevice.getListOfBLC());
        mstpTableView.setVisible(false);
        mstpTableView.getSelectionModel().clearSelection();
        refindButtons.setVisible(true);
        sendWhoIsRange_button.setVisible(true);
        flashButton.setVisible(true);
        requeryButton.setVisible(true);
        timeSynchButton.setVisible(true);
        upgrade_panel.setVisible(false);
        mstp_panel.setVisible(false);
        logPanel.setVisible(false);
        programPanel.setVisible(false);
        smartProgram_Panel.setVisible(false);

        bacnetView_button.getStyleClass().clear();
        bacnetView_button.getStyleClass().add("button_selected");
        upgrademenu_button.getStyleClass().clear();
        upgrademenu_button.getStyleClass().add("button");
        mstp_button.getStyleClass().clear();
        mstp_button.getStyleClass().add("button");
        logViewer_button.getStyleClass().clear();
        logViewer_button.getStyleClass().add("button");
        program_button.getStyleClass().clear();
        program_button.getStyleClass().add("button");
        programing_button.getStyleClass().clear();
        programing_button.getStyleClass().add("button");
        connection_Panel.setVisible(false);
        connectionView_button.getStyleClass().clear();
        connectionView_button.getStyleClass().add("button");

        SmartProgramming.getPgState().stop();
        Binding.getPgState().stop();

        smpgIcon_error.setVisible(false);
        bindIcon_error.setVisible(false);

        appDevice.getLoader().setBis(null);
        appDevice.getLoader().setFile(null);
        appDevice.getLoader().setModel(255);
        modelLabel.setText("");
        BACnetTable.setItems(appDevice.getListOfBLC());
        hardwareLabel.setText("Hardware: ");
        firmwareLabel.setText("Firmware: ");
        softwareLabel.setText("Software: ");
        upgradeInfo_Labels.setVisible(false);

        loadButton.setDisable(true);
    }

    /**
     * Stores a new SmartProgram built from the selected line's values, so setters called on that
     * line later do not change the clipboard.
     */
    @FXML
    private void smpgCopy_Action(ActionEvent event) {
        SmartProgram smpg = smpgTableView.getSelectionModel().getSelectedItem();
        smpgCopied = new SmartProgram(smpg.getLineNumber(),
                smpg.isEmpty(),
                smpg.isTrig(),
                smpg.getTrigObj(),
                smpg.getTrigState(),
                smpg.getTrigTime(),
                smpg.isCond(),
                smpg.getCondObj(),
                smpg.getCondState(),
                smpg.getActObj(),
                smpg.getActCommand(),
                smpg.getPriority());

        if (smpgCopied == null) {
            smpgAdd_button.setDisable(true);
        } else {
            smpgAdd_button.setDisable(false);
        }
    }

    /**
     * Closes the window that holds the clicked button.
     */
    @FXML
    private void closeButtonAction(ActionEvent event) {
        Stage stage = (Stage) ((Button) event.getSource()).getScene().getWindow();
        stage.close();
    }

    /**
     * Minimizes the window that holds the clicked button.
     */
    @FXML
    private void minimalButtonAction(ActionEvent event) {
        Stage stage = (Stage) ((Button) event.getSource()).getScene().getWindow();
        stage.setIconified(true);
    }

    @FXML
    private void logClearButtonAction(ActionEvent event) {
        logArea.clear();
    }

    @FXML
    private void smpgClickOnTable_Action(MouseEvent event) {
    }

    /**
     * On a worker thread, asks Binding to create binary value 333 named BV333. The button stays
     * disabled until the request ends and is then enabled again on the FX thread.
     */
    @FXML
    private void createObject_Action(ActionEvent event) {
        createObject_button.setDisable(true);
        new Thread(()-> {
            
            try {
                Binding.createObject(new ObjectIdentifier(ObjectType.binaryValue, 333), "BV333");
            } catch (PropertyValueException ex) {
                Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            Platform.runLater(() -> createObject_button.setDisable(false));
        }).start();
    }

    @FXML
    private void showObjectListPanels(ActionEvent event) {
    }

    @FXML
    private void deleteObject_Action(ActionEvent event) {
    }

    @FXML
    private void netList(DragEvent event) {
    }

    /**
     * Acts as Connect or Disconnect depending on the button's text. Connect sets appDevice up for
     * the chosen interface type and calls initLocalDevice. Any failure marks the interface
     * 'Connection failed', resets the type to NO_CONNECTION and closes an opened COM port. Success
     * clears the device list, sends Who-Is, locks the inputs, reveals the other views and starts
     * both timer threads.
     */
    @FXML
    private void connectButtonAction(ActionEvent event) {
        // Status texts of every interface are reset so only the current attempt shows a result.
        netList.forEach(t -> {
            t.setStatus("");
        });
        if (connectButton.getText().equals("Connect")) {
            // Needs a selected interface; Connect is enabled only while one is selected.
            switch(netTableView.getSelectionModel().getSelectedItem().getType()) {
                case UDP:
                    // UDP takes the interface's IP and broadcast address, with the port from the
                    // text field, which the listener keeps within 1..65535.
                    appDevice.setIp(netTableView.getSelectionModel().getSelectedItem().getIp());
                    appDevice.setBroadcast(netTableView.getSelectionModel().getSelectedItem().getBroadcast());
                    appDevice.setUdpPort(Integer.parseInt(netPort_BacnetID_text.getText()));
                    appDevice.setConnectionType(AppBACnetDevice.connectionTypes.UDP);
                    netTableView.getSelectionModel().getSelectedItem().setStatus("Connected");
                    
                    break;
                    
                case MSTP:
                    try {
                        // The port is opened at the chosen baud rate before MAC and max master are
                        // read. A failure here returns before initLocalDevice.
                        COMPort.openPort(netTableView.getSelectionModel().getSelectedItem().getName(), commPortBaudrate_chooseBox.getValue());
                        
                        appDevice.setConnectionType(AppBACnetDevice.connectionTypes.MSTP);
                        appDevice.setMacAddress(Byte.parseByte(commPortMAC_text.getText()));
                        appDevice.setMaxMaster(Byte.parseByte(commPortMaxMaster_text.getText()));
                        appDevice.setConnected(false);
                        
                        updateConnectionStatus(false);
                        
                        netTableView.getSelectionModel().getSelectedItem().setStatus("Connected");
                    } catch (Exception e) {
                        netTableView.getSelectionModel().getSelectedItem().setStatus("Connection failed");
                        appDevice.setConnectionType(AppBACnetDevice.connectionTypes.NO_CONNECTION);
                        System.out.println("Nieudana próba otwacia portu COM");
                        
                        return;
                    }
                    
                    break;
                
                default:
                    appDevice.setConnectionType(AppBACnetDevice.connectionTypes.NO_CONNECTION);
                    netTableView.getSelectionModel().getSelectedItem().setStatus("Connection failed");
                    
                    break;
            }
            
            try {
                appDevice.initLocalDevice();
            } catch (Exception e ) {
                netTableView.getSelectionModel().getSelectedItem().setStatus("Connection failed");
                appDevice.setConnectionType(AppBACnetDevice.connectionTypes.NO_CONNECTION);
                if (COMPort.isPortOpened()) {
                    COMPort.closePort();
                }
                
                return;
            }
            
            // The clear and the Who-Is run under the list's monitor, the same lock IamRate holds
            // while it walks the list.
            synchronized(appDevice.getListOfBLC()) {
                appDevice.getListOfBLC().clear();
                appDevice.sendWhoIs();
            }
            
            // Discovery updates the list off the FX thread, so both tables, the count label and
            // their heights are updated in runLater. Height is rows times 25 plus 38, capped at
            // 463; for example 4 devices give 138.
            appDevice.getListOfBLC().addListener(new ListChangeListener() {
                @Override
                public void onChanged(ListChangeListener.Change c) {
                    while (c.next()) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                BACnetTable.setItems(appDevice.getListOfBLC());
                                mstpTableView.setItems(appDevice.getListOfBLC());
                                numebrOfBLC_Label.setText(Integer.toString(appDevice.getListOfBLC().size()));
                                BACnetTable.prefHeightProperty().setValue(Math.min((BACnetTable.getItems().size() * BACnetTable.getFixedCellSize()) + 38.0, 463.0));
                                mstpTableView.prefHeightProperty().setValue(Math.min((mstpTableView.getItems().size() * mstpTableView.getFixedCellSize()) + 38.0, 463.0));
                            }

                        });
                    }
                }
            });
            
            connectButton.setText("Disconnect");
            
            netTableView.setDisable(true);
            netPortSettingsView.setDisable(true);
            commPortSettingsView2.setDisable(true);
            
            appDevice.setConnected(true);
            
            updateConnectionStatus(true);
            // Each start creates its thread only once, because t is checked for null, so a later
            // connect does not start a second copy.
            stateUpdater.start();
            iamRate.start();
        } else {
            // Disconnect ends the local device, closes the COM port if one is open, empties the
            // device list under its lock and unlocks the connection inputs.
            appDevice.termiante();
            
            if (COMPort.isPortOpened()) {
                COMPort.closePort();
            }
            
            synchronized(appDevice.getListOfBLC()) {
                appDevice.getListOfBLC().clear();
            }
            
            connectButton.setText("Connect");
            
            netTableView.setDisable(false);
            netPortSettingsView.setDisable(false);
            commPortSettingsView2.setDisable(false);
            
            appDevice.setConnected(false);
            
            updateConnectionStatus(false);
            
            connectionType_Label.setText("Not connected");
            connestionParameters_Label.setVisible(false);
        }
    }

    @FXML
    private void selNetInterface(MouseEvent event) {
    }

    /**
     * Remembers the selected device and shows the info panel only when something is selected.
     */
    private void goToBLCinfo(MouseEvent event) {
        choosenBLC = BACnetTable.getSelectionModel().getSelectedItem();
        if (choosenBLC != null) {
            choosenBLCpanel.setVisible(true);
        }
    }

    private void goToBLClistPanel(ActionEvent event) {
        choosenBLCpanel.setVisible(false);
    }

    /**
     * Reads a .fblc file header into the loader. The header holds model, hardware, three release
     * numbers, three software numbers, a 4-byte size and a 4-byte CRC, 16 bytes in all. Then it
     * loads size bytes of firmware and narrows the table to devices matching the model. Cancelling
     * the dialog resets the loader and restores the full list.
     */
    @FXML
    private void chooseFile(ActionEvent event) throws FileNotFoundException, IOException {
        BACnetTable.setItems(appDevice.getListOfBLC());
        fileButton.setDisable(true);
        fileChooser.getExtensionFilters().setAll(
                new FileChooser.ExtensionFilter("FBLC Files", "*.fblc")
        );

        // The dialog is modal and blocks until closed; the File button is disabled only while it
        // is open.
        selectedFile = fileChooser.showOpenDialog(null);
        fileButton.setDisable(false);
        Checksum checksum = new CRC32();
        int hex = 0;
        int nHex = 0;
        byte[] fwData4byte = new byte[4];
        if (selectedFile != null) {

            // The stream stays in the loader, so every read below continues from where the
            // previous one stopped.
            appDevice.getLoader().setBis(new BufferedInputStream(new FileInputStream(selectedFile)));

            // Byte 0 is the model code. 0 and 4 get names here and also pick the compatible-device
            // filter; any other code shows '???'.
            hex = appDevice.getLoader().getBis().read();
            appDevice.getLoader().setModel(hex);
            switch (hex) {
                case 0:
                    modelLabel.setText("Model: BLC-230");
                    break;
                case 4:
                    modelLabel.setText("Model: BLC-24");
                    break;
                default:
                    modelLabel.setText("Model: ???");
            }

            // Bytes 1 to 7 are single values: hardware, then release major, minor and build, then
            // software major, minor and build.
            appDevice.getLoader().setHardware(appDevice.getLoader().getBis().read());
            appDevice.getLoader().setRmajor(appDevice.getLoader().getBis().read());
            appDevice.getLoader().setRminor(appDevice.getLoader().getBis().read());
            appDevice.getLoader().setRbuid(appDevice.getLoader().getBis().read());

            appDevice.getLoader().setSmajor(appDevice.getLoader().getBis().read());
            appDevice.getLoader().setSminor(appDevice.getLoader().getBis().read());
            appDevice.getLoader().setSbuid(appDevice.getLoader().getBis().read());

            // Four bytes read big-endian by ByteBuffer; for example 00 00 10 00 gives a firmware
            // size of 4096.
            appDevice.getLoader().getBis().read(fwData4byte, 0, 4);
            appDevice.getLoader().setfSize(ByteBuffer.wrap(fwData4byte).getInt());

            // The next four bytes, read the same way, are the CRC value stored in the header.
            appDevice.getLoader().getBis().read(fwData4byte, 0, 4);
            appDevice.getLoader().setCrcDec(ByteBuffer.wrap(fwData4byte).getInt());
            System.out.println("CRC_DEC = " + appDevice.getLoader().getCrcDec());
            appDevice.getLoader().setClearConf(true);

            // Reads the firmware body of the size just parsed; the CRC32 below is computed over
            // the bytes the loader holds.
            appDevice.getLoader().loadFromFile(appDevice.getLoader().getfSize());

            checksum.update(appDevice.getLoader().getFirmware(), 0, appDevice.getLoader().getFirmware().length);
            System.out.println("CRC = " + checksum.getValue());
            appDevice.getLoader().setCrc(checksum.getValue());
            appDevice.getLoader().setFile(selectedFile);
            hardwareLabel.setText("Hardware: " + Integer.toString(appDevice.getLoader().getHardware()));
            firmwareLabel.setText("Firmware: " + Integer.toString(appDevice.getLoader().getRmajor()) + "." + Integer.toString(appDevice.getLoader().getRminor()) + "." + Integer.toString(appDevice.getLoader().getRbuid()));
            softwareLabel.setText("Software: " + Integer.toString(appDevice.getLoader().getSmajor()) + "." + Integer.toString(appDevice.getLoader().getSminor()) + "." + Integer.toString(appDevice.getLoader().getSbuid()));
            upgradeInfo_Labels.setVisible(true);

            // The compatible list is emptied before refilling, so devices from an earlier file do
            // not carry over.
            if (appDevice.getLoader().getCompatibleBLCs() != null) {
                appDevice.getLoader().getCompatibleBLCs().clear();
            }

            // Code 0 keeps devices whose model name contains the name shown for code 0, and code 4
            // does the same with its own name.
            if (appDevice.getLoader().getModelNumber() == 0) {
                for (Device dev : BACnetTable.getItems()) {
                    if (dev.getModelName().contains("BLC-230")) {
                        appDevice.getLoader().getCompatibleBLCs().add(dev);
                    }
                }
            }

            if (appDevice.getLoader().getModelNumber() == 4) {
                for (Device dev : BACnetTable.getItems()) {
                    if (dev.getModelName().contains("BLC-24")) {
                        appDevice.getLoader().getCompatibleBLCs().add(dev);
                    }
                }
            }

            // The table now shows only matching devices. Upload is enabled if rows are still
            // selected and the loader accepts the file.
            BACnetTable.setItems(appDevice.getLoader().getCompatibleBLCs());
            if ((BACnetTable.getSelectionModel().getSelectedItems().size() > 0) && (appDevice.getLoader().isFirmwareCompatibile())) {
                loadButton.setDisable(false);
            }

        } else {
            appDevice.getLoader().setBis(null);
            appDevice.getLoader().setFile(null);
            appDevice.getLoader().setModel(255);
            modelLabel.setText("");
            BACnetTable.setItems(appDevice.getListOfBLC());
            hardwareLabel.setText("Hardware: ");
            firmwareLabel.setText("Firmware: ");
            softwareLabel.setText("Software: ");
            upgradeInfo_Labels.setVisible(false);

            loadButton.setDisable(true);
        }
    }

    /**
     * Hands the selected devices to the loader, resets its counter to 0 and starts loading. Load,
     * the table and the discovery, file and MS/TP buttons stay locked until callbacks through the
     * setters below release them.
     */
    @FXML
    private void loadFirmware(ActionEvent event) throws IOException, FileNotFoundException, InterruptedException, BACnetException {

        appDevice.getLoader().setChoosenBLCs(BACnetTable.getSelectionModel().getSelectedItems());
        appDevice.getLoader().setLoadingCounter(0);
        appDevice.getLoader().startLoading();

        loadButton.setDisable(true);
        setTableDisable(true);
        setLoadingIndicator(true);
    }

    /**
     * Returns the table's live selection list, which follows later selection changes.
     */
    public List<Device> getSelectedDevices() {
        return this.BACnetTable.getSelectionModel().getSelectedItems();
    }

    public void setTableViewScroll(Device d) {
        BACnetTable.scrollTo(d);
    }

    public void setTableSelectable() {
        BACnetTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    /**
     * Load and Cancel are always set together, both on or both off.
     */
    public void setLoadButtonDisable(boolean value) {
        loadButton.setDisable(value);
        cancelLoadButton.setDisable(value);
    }

    /**
     * Opacity is put back to 1, so a disabled table stays fully readable during loading.
     */
    public void setTableDisable(boolean value) {
        BACnetTable.setDisable(value);
        BACnetTable.setOpacity(1);
    }

    /**
     * While loading, the indicators show and discovery, file choice and the MS/TP view are
     * blocked.
     */
    public void setLoadingIndicator(boolean v) {
        loadingIndicator.setVisible(v);
        loadingIndicator2.setVisible(v);
        button.setDisable(v);
        fileButton.setDisable(v);
        mstp_button.setDisable(v);
    }

    public void updateLabel(int num) {
        numebrOfBLC_Label.setText(Integer.toString(num));
    }

    /**
     * Returns the state of the first device with this id, or null when none matches.
     */
    public Device.devStates getStatus(int id) {
        for (Device dev : appDevice.getListOfBLC()) {
            if (dev.getId().equals(id)) {
                return dev.getState();
            }
        }
        return null;
    }

    /**
     * Changes only the first device with this id, and only when its state differs, so repeated
     * calls with the same state do nothing.
     */
    public void setStatus(int id, Device.devStates s) {
        for (Device dev : appDevice.getListOfBLC()) {
            if (dev.getId().equals(id) && (dev.getState() != s)) {
                dev.setState(s, "");
                break;
            }
        }
    }

    public void updateProgressBar(double value) {
        fprogressBar.setProgress(value);
    }

    public void setProgressLabel(String text) {
    }

    /**
     * Clears the device list, stores the typed range in appDevice as the new Who-Is range, updates
     * the range labels and calls whoIsSenderReinit. Empty fields fall back to 0 and 4194302, as in
     * sendWhoIsRange_Action.
     */
    @FXML
    private void handleButtonAction(ActionEvent event) throws Exception {

        synchronized (appDevice.getListOfBLC()) {
            appDevice.getListOfBLC().clear();
        }

        int from;
        if (whoIsFrom_Text.getText().isEmpty()) {
            from = 0;
        } else {
            from = Integer.parseInt(whoIsFrom_Text.getText());
        }

        int to;
        if (whoIsTo_Text.getText().isEmpty()) {
            to = 4194302;
        } else {
            to = Integer.parseInt(whoIsTo_Text.getText());
        }

        appDevice.setWhoIsFrom(from);
        appDevice.setWhoIsTo(to);

        from_Label.setText(String.valueOf(from));
        to_Label.setText(String.valueOf(to));

        appDevice.whoIsSenderReinit();
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
    }

    public AppBACnetDevice getAppDevice() {
        return appDevice;
    }

    public FirmwareLoader getLoader() {
        return appDevice.getLoader();
    }

    /**
     * Safe to call from any thread, since the text is appended on the FX thread; each message ends
     * with a newline.
     */
    public void putLog(String message) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                logArea.appendText(message);
                logArea.appendText("\n");
            }
        });
    }

    /**
     * Sprawdza czy tekst się zgadza ze stringiem: (0..4194303).(BV|BI|BO|SCH)(0..4194303),
     * gdzie urządzenie nie może być urządzeniem programowanym.
     *
     * @param t tekst do sprawdzenia
     * @param bd wiersz, któremu ustawiany jest obiekt źródłowy (może być null)
     * @return true jeżeli wszystko sie zgadza, false jeżeli nie
     */
    public boolean checkSrcString(String t, BindData bd) {
        t = t.trim();
        boolean status = false;
        String temp;
        Integer i;
        if (t.length() > 0) {
            // A dot at index 0, or no dot at all, fails. The device number is everything before
            // the last dot, so '12.bv5' gives '12', while '1.2.bv5' gives '1.2', which fails to
            // parse.
            if (t.indexOf(".") < 1) {
                return false;
            } else {
                temp = t.substring(0, t.lastIndexOf("."));
                System.out.println(temp);
            }
        } else {
            return false;
        }

        try {
            i = Integer.parseInt(temp);
        } catch (Exception e) {
            return false;
        }

        // Binding.getBlcToProgram must be set, because a source on the device being programmed is
        // rejected by comparing its id.
        if ((i < 0) || (i > 4194303) || (Objects.equals(i, Binding.getBlcToProgram().getId()))) {
            return false;
        }

        // The part from the last dot must be longer than three characters, holding the dot, a
        // two-letter code and at least one digit. '.bv5' has length 4 and passes, '.bv' fails. The
        // code is upper-cased, so 'bv' and 'BV' both match.
        if (t.substring(t.lastIndexOf(".")).length() > 3) {
            temp = t.substring(t.lastIndexOf(".") + 1, t.lastIndexOf(".") + 3).toUpperCase();
        } else {
            return false;
        }

        switch (temp) {

            case "BV":
                status = checkObjID(t.substring(t.lastIndexOf(".") + 3));
                if (status) {
                    if (bd != null) {
                        // The line is changed only when bd is given and the object number passed
                        // checkObjID; '12.bv5' stores device 12 and binary value 5.
                        bd.setSrcObj((new UnsignedInteger(i)), new ObjectIdentifier(ObjectType.binaryValue, Integer.parseInt(t.substring(t.lastIndexOf(".") + 3))));
                    }
                }
                break;

            case "BI":
                status = checkObjID(t.substring(t.lastIndexOf(".") + 3));
                if (status) {
                    if (bd != null) {
                        bd.setSrcObj(new UnsignedInteger(i), new ObjectIdentifier(ObjectType.binaryInput, Integer.parseInt(t.substring(t.lastIndexOf(".") + 3))));
                    }
                }
                break;

            case "BO":
                status = checkObjID(t.substring(t.lastIndexOf(".") + 3));
                if (status) {
                    if (bd != null) {
                        bd.setSrcObj(new UnsignedInteger(i), new ObjectIdentifier(ObjectType.binaryOutput, Integer.parseInt(t.substring(t.lastIndexOf(".") + 3))));
                    }
                }
                break;

            // 'SC' needs a third letter. '.sch7' has length 5, the code becomes 'SCH' and the
            // object number starts one character later, at '7'.
            case "SC":
                if (t.substring(t.lastIndexOf(".")).length() > 4) {
                    temp = t.substring(t.lastIndexOf(".") + 1, t.lastIndexOf(".") + 4).toUpperCase();
                } else {
                    return false;
                }
                switch (temp) {
                    case "SCH":
                        status = checkObjID(t.substring(t.lastIndexOf(".") + 4));
                        if (status) {
                            if (bd != null) {
                                bd.setSrcObj(new UnsignedInteger(i), new ObjectIdentifier(ObjectType.schedule, Integer.parseInt(t.substring(t.lastIndexOf(".") + 4))));
                            }
                        }
                        return status;

                    default:
                        return false;

                }
            default:
                return false;
        }

        return status;

    }

    /**
     * Sprawdza, czy t jest liczbą z zakresu 0..4194303.
     *
     * @param t tekst do sprawdzenia
     * @return true, jeżeli t jest poprawnym numerem obiektu
     */
    private boolean checkObjID(String t) {
        // Accepts an integer in 0..4194303; an empty string or text such as '5x' is rejected.
        int i;
        if ((t.length() < 1) || (t == null)) {
            return false;
        }

        try {
            i = Integer.parseInt(t);
        } catch (Exception e) {
            return false;
        }

        if ((i < 0) || (i > 4194303)) {
            return false;
        }

        return true;
    }

    /**
     * Shows a non-blocking information alert with a fixed 'Warning' header.
     */
    public void schowAlert(String title, String text) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(title);
        alert.setHeaderText("Warning");
        String s = text;
        alert.setContentText(s);
        alert.show();
    }

    public Button getBindSend_button() {
        return bindSend_button;
    }

    public Button getBindRefresh_button() {
        return bindRefresh_button;
    }

    public Button getSmpgDownload_button() {
        return smpgDownload_button;
    }

    public Button getSmpgUpload_button() {
        return smpgUpload_button;
    }

    public ChoiceBox<ObjectIdentifier> getSmpgActObj_cb() {
        return smpgActObj_cb;
    }

    public ChoiceBox<ObjectIdentifier> getSmpgTrigObj_cb() {
        return smpgTrigObj_cb;
    }

    public ChoiceBox<ObjectIdentifier> getSmpgCondObj_cb() {
        return smpgCondObj_cb;
    }

    public void setBindDevice_Label(String text) {
        bindDevice_Label.setText(text);
    }

    public ChoiceBox<String> getSmpg_cb() {
        return smpg_cb;
    }

    public ChoiceBox<String> getBind_cb() {
        return bind_cb;
    }

    public ImageView getSmpgIcon_error() {
        return smpgIcon_error;
    }

    public ImageView getBindIcon_error() {
        return bindIcon_error;
    }

    public ImageView getSmpgIcon_edit() {
        return smpgIcon_edit;
    }

    public ChoiceBox<ObjectIdentifier> getBindDest_cb() {
        return bindDest_cb;
    }

    /**
     * '' hides the status icon, while 'edit' and 'synchro' copy the image from the matching hidden
     * icon and show it. Any other string leaves the icon as it is.
     */
    public void setLabelIcon(String ico) {
        switch (ico) {
            case "":
                smpgIcon_edit.setVisible(false);
                break;
            case "edit":
                smpgIcon_edit.setImage(edited_icon.getImage());
                smpgIcon_edit.setVisible(true);
                break;
            case "synchro":
                smpgIcon_edit.setImage(synchro_icon.getImage());
                smpgIcon_edit.setVisible(true);
                break;
        }
    }

    /**
     * Points the table at the shared program list again, so other code can trigger a redraw after
     * changing it.
     */
    public void updateSmpgTableView() {
        smpgTableView.setItems(SmartProgramming.getSmPGList());
    }

    public void updateBindTableView() {
        bindTableView.setItems(Binding.getSmBindList());
    }

    /**
     * Wykorzystywane do odblokowywania przycisków w oknie aplikacji.
     * @param status przekazuje informacja, czy to jest już połączenie.
     */
    public void updateConnectionStatus(boolean status) {
        // true shows every navigation button. false shows only the connection button and the
        // connection panel, hiding every other panel, so a lost connection returns the user to the
        // connection view.
        if (status) {
            connectionView_button .setVisible(true);
            bacnetView_button .setVisible(true);
            upgrademenu_button .setVisible(true);
            mstp_button .setVisible(true);
            logViewer_button .setVisible(true);
            program_button .setVisible(true);
            programing_button .setVisible(true);
        } else {
            connectionView_button .setVisible(true);
            bacnetView_button .setVisible(false);
            upgrademenu_button .setVisible(false);
            mstp_button .setVisible(false);
            logViewer_button .setVisible(false);
            program_button .setVisible(false);
            programing_button .setVisible(false);
            
            connection_Panel .setVisible(true);
            bacnet_Panel .setVisible(false);
            upgrade_panel.setVisible(false);
            mstp_panel.setVisible(false);
            logPanel.setVisible(false);
            programPanel.setVisible(false);
            smartProgram_Panel.setVisible(false);
        }
    }

    /**
     * Sprawdza czy to urządzenie spełnia wymagania sygnalizacji wyszukanego
     * urządzenia.
     *
     * @return wynik sprawdzenia.
     */
    public boolean isReadyForWink(Device currDev) {
        // Only the characters at index 1 and 3 of the firmware revision are read, as a major and a
        // minor digit. A revision such as "V1.6.2" gives 1 and 6 and passes. "V1.5.9" gives 1 and
        // 5 and fails. A major digit of 2 or more passes whatever the minor digit is. A non-digit
        // in either place returns false, and a revision shorter than four characters returns false
        // before any reading.
        if (currDev.getFirmwareRevision().length() < 4) {
            return false;
        }

        String str1 = currDev.getFirmwareRevision().substring(1, 2);
        String str2 = currDev.getFirmwareRevision().substring(3, 4);

        int int1;
        int int2;
        try {
            int1 = Integer.parseInt(str1);
            int2 = Integer.parseInt(str2);
        } catch (Exception e) {
            return false;
        }

        if (int1 > 1) {
            return true;
        } else if (int1 == 1 && int2 >= 6) {
            return true;
        }

        return false;
    }

    /**
     * Keeps a Thread reference that start and stop forward to; the reference is assigned only
     * inside run.
     */
    private class UpdaterList implements Runnable {

        private Thread updater;

        public void init() {
        }

        public void start() {
            updater.start();
        }

        public void stop() {
            updater.interrupt();
        }

        public void run() {
            updater = new Thread(new UpdaterList());
            PropertyReferences references = new PropertyReferences();

            while (appDevice.isExecuting() && !updater.isInterrupted()) {
            }
        }
    }

    /**
     * Background timer that runs while appDevice is executing. Start it once after connecting;
     * stop needs start to have run first, because t is null until then.
     */
    public class StateUpdater implements Runnable {

        private Thread t;
        private final String threadName;

        public StateUpdater(String threadName) {
            this.threadName = threadName;
            System.out.println("Creating " + threadName);
        }

        public void run() {
            System.out.println("Running " + threadName);

            // Loops once a second while appDevice executes and the thread is not interrupted,
            // locking the table's item list during each pass.
            while (appDevice.isExecuting() && !t.isInterrupted()) {
                synchronized (BACnetTable.getItems()) {
                    // With the loader idle, a device whose timer ran out is marked OFFLINE and its
                    // timer restarted, unless it is restarting.
                    if (appDevice.getLoader().getState() == FirmwareLoader.states.IDLE) {
                        for (Device d : BACnetTable.getItems()) {
                            if (d.isTimesUp()) {
                                if (d.getState() != Device.devStates.RESTARING) {
                                    d.refreshTimer();
                                    d.setState(Device.devStates.OFFLINE, "");
                                }
                            }
                        }
                    } else {
                        // While firmware is loading, every timer is restarted, so no device is
                        // marked offline during a load.
                        BACnetTable.getItems().stream().forEach((d) -> {
                            d.refreshTimer();
                        });
                    }
                }

                try {

                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            System.out.println("Thread " + threadName + " exiting.");
        }

        /**
         * Creates and starts the thread only if none exists yet, so repeated calls do nothing.
         */
        public void start() {
            System.out.println("Starting " + threadName);
            if (t == null) {
                t = new Thread(this, threadName);
                t.start();
            }
        }

        public void stop() {
            t.interrupt();
        }

    }

    /**
     * Background ticker that refreshes every device's I-Am timer every 200 ms while appDevice is
     * executing. It holds the list's lock during each pass, the same lock connectButtonAction
     * takes to clear the list.
     */
    public class IamRate implements Runnable {

        private Thread t;
        private final String threadName;

        public IamRate(String threadName) {
            this.threadName = threadName;
            System.out.println("Creating " + threadName);
        }

        @Override
        public void run() {
            System.out.println("Running " + threadName);

            while (appDevice.isExecuting() && !t.isInterrupted()) {
                synchronized (appDevice.getListOfBLC()) {
                    appDevice.getListOfBLC().stream().forEach((d) -> {
                        d.refreshIamTimer();
                    });
                }

                try {

                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            System.out.println("Thread " + threadName + " exiting.");
        }

        /**
         * Same start-once rule as StateUpdater: the thread is created only while t is null.
         */
        public void start() {
            System.out.println("Starting " + threadName);
            if (t == null) {
                t = new Thread(this, threadName);
                t.start();
            }
        }

        public void stop() {
            t.interrupt();
        }

    }

    /**
     * Names the six views that activePanel switches on.
     */
    public enum APP_PANELS {

        PANEL_NAVIGATOR,
        PANEL_UPGRADE,
        PANEL_MSTP_NETWORK,
        PANEL_LOG,
        PANEL_SB,
        PANEL_SS

    };

}
