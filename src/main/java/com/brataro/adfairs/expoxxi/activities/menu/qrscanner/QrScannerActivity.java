/*
 * Runs a camera QR scanner. Each preview frame goes through a zbar ImageScanner, and every decoded
 * symbol is sorted by QrCodeParser into an exhibitor URL, a vCard or an unknown code. Without
 * navigation or location extras, exhibitor and vCard scans are stored as Scan rows and listed
 * newest first. With either extra, the first exhibitor that is scanned, tapped or found by search
 * is returned as the activity result. A scan of a fair other than the current one goes through a
 * dialog and, if needed, a background fair download whose result arrives on the Otto bus. The
 * timestamp, previewStopped and the two dialog fields are shared between the preview callback and
 * these flows.
 */
package com.brataro.adfairs.expoxxi.activities.menu.qrscanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsAdapter;
import com.brataro.adfairs.expoxxi.adfairs.DownloadUpdateFairRunnable;
import com.brataro.adfairs.expoxxi.model.Contact;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Scan;
import com.brataro.adfairs.expoxxi.model.User;
import com.brataro.adfairs.expoxxi.parsers.QrCodeParser;
import com.brataro.adfairs.expoxxi.utils.AlertTools;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.CameraProvider;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.IntentTools;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.QrScannerUtils;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.FairDownloadedEvent;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;
import com.brataro.adfairs.expoxxi.views.qrscanner.CameraPreview;
import com.brataro.adfairs.expoxxi.views.qrscanner.InfoView;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Acts as the preview surface's callback, so the camera is opened, started and closed as the
 * surface is created, changed and destroyed. It also receives the results of both scanner dialogs.
 */
public class QrScannerActivity
        extends ActionBarActivity
        implements SurfaceHolder.Callback,
                    OpenNewFairDialog.OpenNewFairDialogCallback,
                    NoFairDialog.NoFairDialogCallback {

    private static final String TAG = "QrScannerAct TestD";
    // used to repeat auto focus on devices without continuous focus
    private Handler autoFocusHandler;
    /**
     * Holds the camera. Its camera field stays null if openCamera fails in preparePreview, which
     * is why the surface and preview helpers check it before use.
     */
    private CameraProvider cameraProvider;
    /**
     * Created in code in onCreate. Its surfaceHolder is where this activity registers itself for
     * surface callbacks.
     */
    private CameraPreview cameraPreview;
    // timestamp of last QR founded
    private Date timestamp;
    /**
     * Read from the NAVIGATION_FLAG extra. When this or waitingForLocation is true, scans and taps
     * return an exhibitor to the caller instead of storing or opening it.
     * returnExhibitorIdAndCloseActivity clears both flags.
     */
    private boolean waitingForNavigation;
    private boolean waitingForLocation;
    /**
     * Read from the REQUEST_CODE extra, defaulting to -1. It is later passed to setResult as the
     * result code.
     */
    private int requestCode;

    /**
     * Shows stored scans as rows built by ContactsAdapter.
     */
    private ListView contactList;
    /**
     * Shown only while the search field has focus. It lists this fair's exhibitors through
     * searchAdapter.
     */
    private ListView searchListView;
    private ContactsAdapter contactsAdapter;
    private ExhibitorsAdapter searchAdapter;

    private InfoView infoView;
    private SearchView searchView;
    private MenuItem searchItem;
    private ImageScanner imageScanner;
    /**
     * Non-null only while a scanned fair is downloading. hideLoadingDialog dismisses it and sets
     * it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Uses -1 to mean no exhibitor is pending. openScannedFair sets it, and onPause resets it when
     * it dismisses the new-fair dialog.
     */
    private long exhibitorIdToOpen = -1;
    /**
     * Compared with FairDownloadedEvent.fairId so that only the download started by
     * openScannedFair is handled here.
     */
    private long fairToOpen;
    /**
     * True while setPreview(false) has stopped the camera for a dialog. While it is true, decoded
     * frames are ignored, and it keeps setPreview from stopping the camera twice.
     */
    private boolean previewStopped = false;
    /**
     * Keeps unregisterFromBus from unregistering when registerToBus has not run.
     */
    private boolean busRegistered = false;

    /**
     * Non-null while the dialog is showing. This stops repeated frames with the same code from
     * stacking a second dialog.
     */
    private NoFairDialog noFairDialog;
    private OpenNewFairDialog newFairDialog;

    static {
        // Loaded once, when the class initializes, so before onCreate builds the zbar
        // ImageScanner.
        System.loadLibrary("iconv");
    }

    public static final String START_SCAN_FLAG = "start scan flag";
    /**
     * Extra keys a caller sets. Either boolean flag switches the screen from storing scans to
     * returning an exhibitor.
     */
    public static final String NAVIGATION_FLAG = "navigation flag";
    public static final String REQUEST_CODE = "request code";
    public static final String LOCATION_FLAG = "location flag";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, camera preview, scanner and lists, then reads the extras to pick the
        // mode. The order matters: setupSearch must run before the options menu is created,
        // because the menu's query listener uses searchAdapter.
        super.onCreate(savedInstanceState);
        // setup our view
        setContentView(R.layout.qr_scanner_activity);

        // setup action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(FontWrapper.attributedRegularString(QrScannerActivity.this, getString(R.string.title_qr_scanner)));

        // setup camera size
        FrameLayout qrScannerLayout = (FrameLayout) findViewById(R.id.qr_dummy_scroll_view);
        Point size = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The preview view is sized to the full display in pixels. For example, a 1080x1920
        // display gives a 1080x1920 preview view.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        size.set(width, height);

        cameraPreview = new CameraPreview(QrScannerActivity.this, null);
        cameraPreview.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
        qrScannerLayout.addView(cameraPreview);
        ImageView leftLowerImageView = (ImageView) findViewById(R.id.qr_border_ll);
        ImageView rightLowerImageView = (ImageView) findViewById(R.id.qr_border_rl);
        ImageView rightUpperImageView = (ImageView) findViewById(R.id.qr_border_ru);
        infoView = (InfoView)findViewById(R.id.qr_info_view);
        // The button hides the panel and stores the flag for the current mode so it is not shown
        // again. It uses the same priority as onCreate: location first, then navigation, then
        // plain scanning.
        infoView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoView.hide();
                if (waitingForLocation)
                    PreferenceTools.setQrInfoFlag(getApplicationContext(), PreferenceTools.QrInfoFlag.FIND_LOCATION_INFO, true);
                else if (waitingForNavigation)
                    PreferenceTools.setQrInfoFlag(getApplicationContext(), PreferenceTools.QrInfoFlag.NAVIGATION_INFO, true);
                else
                    PreferenceTools.setQrInfoFlag(getApplicationContext(), PreferenceTools.QrInfoFlag.SCAN_INFO, true);
            }
        });

        // rotate border to fit upCamera orientation
        rotateImageView(leftLowerImageView, 270f);
        // Each call decodes the same frame drawable again and rotates its own copy, so the three
        // corners come out at 270, 180 and 90 degrees from one source image.
        rotateImageView(rightLowerImageView, 180f);
        rotateImageView(rightUpperImageView, 90f);

        // create objects needed for camera initialization and add first callback
        autoFocusHandler = new Handler();
        // onCreate only registers this callback. The camera itself is opened later, in
        // surfaceCreated.
        cameraPreview.surfaceHolder.addCallback(this);
        cameraProvider = new CameraProvider();

        // create QR scanner
        imageScanner = new ImageScanner();
        // Both axes get the same density setting on the scanner before any frame is scanned.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);

        // create contacts list
        contactsAdapter = new ContactsAdapter(QrScannerActivity.this,0);
        contactList = (ListView) findViewById(R.id.contact_list);
        contactList.setAdapter(contactsAdapter);
        // Goes through setAlpha so devices below API 11 get the same 0.9 opacity.
        setAlpha(contactList, 0.9f);
        // Fills the list from the database before any scan happens, so earlier scans of the
        // current fair show at once.
        updateScans();
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Exhibitor rows open the detail screen in scanning mode and return their fair and
                // exhibitor ids in picking mode. User rows start a contact intent only in scanning
                // mode, so in picking mode tapping a user does nothing.
                ObjectHolder holder = contactsAdapter.getItem(i);
                if (holder.exhibitor != null) {
                    if (!waitingForLocation && !waitingForNavigation) {
                        Intent exhibitorIntent = new Intent(getApplicationContext(), ExhibitorDetailActivity.class);
                        // Pass data object in the bundle and populate details activity.
                        exhibitorIntent.putExtra("exhibitor_id", holder.exhibitor.getId());
                        startActivity(exhibitorIntent);
                    }
                    else {
                        returnExhibitorIdAndCloseActivity(holder.exhibitor.fairID, holder.exhibitor.exhibitorID);
                    }
                }
                else if (holder.user != null) {
                    if (!waitingForLocation && !waitingForNavigation) {
                        Contact contact = holder.user.contact();
                        IntentTools.startContactIntent(view.getContext(), holder.user.firstName, holder.user.lastName, contact.getPhoneNumber(), contact.getEmail());
                    }
                }
            }
        });

        // Any extras bundle switches the source of the flags. If extras exist but neither flag is
        // set, no info panel is shown, even if SCAN_INFO has never been acknowledged.
        if (getIntent().getExtras() != null) {
            waitingForNavigation = getIntent().getExtras().getBoolean(NAVIGATION_FLAG, false);
            waitingForLocation = getIntent().getExtras().getBoolean(LOCATION_FLAG, false);
            requestCode = getIntent().getExtras().getInt(REQUEST_CODE, -1);

            // The info panel for picking mode appears only while that mode's stored flag is still
            // false. Location takes priority when both flags are set.
            if ((waitingForNavigation && !PreferenceTools.getQrInfoFlag(this, PreferenceTools.QrInfoFlag.NAVIGATION_INFO)) ||
                (waitingForLocation && !PreferenceTools.getQrInfoFlag(this, PreferenceTools.QrInfoFlag.FIND_LOCATION_INFO))) {

                if (waitingForLocation) {
                    infoView.setInfoType(PreferenceTools.QrInfoFlag.FIND_LOCATION_INFO);
                } else if (waitingForNavigation) {
                    infoView.setInfoType(PreferenceTools.QrInfoFlag.NAVIGATION_INFO);
                }

                infoView.show();
            }
        }
        else if (!PreferenceTools.getQrInfoFlag(this, PreferenceTools.QrInfoFlag.SCAN_INFO)) {
            infoView.setInfoType(PreferenceTools.QrInfoFlag.SCAN_INFO);
            infoView.show();
        }

        setupSearch();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has added cameraPreview to the layout.
        cameraPreview.setMinimumHeight(1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qr_scanner, menu);
        searchItem = menu.findItem(R.id.action_scan_search);

        // The SearchView comes from the menu item's action view, so searchView and searchItem
        // exist only after this method runs.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.menu_qr_search));

        SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        theTextArea.setTypeface(FontWrapper.regularTypeface(this));
        theTextArea.setBackgroundResource(R.drawable.search_background);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchItem.collapseActionView();
                searchView.setQuery("", false);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // When the field has lost focus, an empty query is used, so the filter resets
                // instead of applying leftover text. This includes the change fired by
                // setQuery("") on submit.
                String query = !searchView.hasFocus() ? "" : s;
                searchAdapter.getFilter().filter(query);
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // The camera is stopped while the search field has focus and restarted when focus
                // leaves. This calls the camera directly rather than setPreview, so previewStopped
                // does not change.
                if (isFocused) {
                    if (cameraProvider.camera != null)
                        cameraProvider.camera.stopPreview();
                }
                else {
                    if (cameraProvider.camera != null)
                        cameraProvider.camera.startPreview();
                    searchItem.collapseActionView();
                }

                searchListView.setVisibility(isFocused ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Without a selected fair (-1) there are no exhibitors to search, so the search item is
        // hidden.
        if (PreferenceTools.getFairID(this) == -1L) {
            searchItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void setupSearch() {
        // Loads the current fair's exhibitors once, ordered by title. Only onCreate calls this
        // method, so the list is not reloaded later on this screen.
        List<Exhibitor> exhibitors = Exhibitor.getAllByFairId(PreferenceTools.getFairID(this), null, "title");
        searchListView = (ListView) findViewById(R.id.searchListView);
        searchAdapter = new ExhibitorsAdapter(this,exhibitors, new ArrayList<Exhibitor>(), null );
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                searchView.clearFocus();
                // Choosing a search result always stores a Scan, just like a camera scan. In
                // picking mode it then returns that exhibitor's ids and closes the screen.
                Exhibitor exhibitor = (Exhibitor) adapterView.getItemAtPosition(position);
                saveExhibitor(exhibitor);
                if (exhibitor != null) {
                    if (waitingForNavigation || waitingForLocation) {
                        returnExhibitorIdAndCloseActivity(exhibitor.fairID, exhibitor.exhibitorID);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the contact list from the Scan table for the current fair, newest first. One Scan
     * adds a row for its contact's exhibitor and another for its contact's user, so a contact
     * linked to both gives two rows. With no fair selected, the list is left empty.
     */
    private void updateScans() {
        contactsAdapter.clear();

        long fairID = PreferenceTools.getFairID(this);
        if (fairID != -1L) {
            List<Scan> scans = new Select().from(Scan.class).where("fairID = ?", fairID).orderBy("timestamp DESC").execute();
            Enumeration<Scan> scanEnum = Collections.enumeration(scans);
            while (scanEnum.hasMoreElements()) {
                Scan scan = scanEnum.nextElement();
                Contact contact = scan.contact;
                Exhibitor exhibitor = contact.getExhibitor();
                if (exhibitor != null) {
                    ObjectHolder holder = new ObjectHolder();
                    holder.exhibitor = exhibitor;
                    contactsAdapter.add(holder);
                }
                User user = contact.getUser();
                if (user != null) {
                    ObjectHolder holder = new ObjectHolder();
                    holder.user = user;
                    contactsAdapter.add(holder);
                }
            }
        }
    }

    // scans each preview frame for QR codes and handles the recognized ones
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // Decoding only runs once canPerformScan allows it, and results are ignored while
        // previewStopped is set. Any handled symbol, whatever its type, refreshes timestamp so the
        // same code is not handled again on the next frames.
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // wait for some time after last scan to avoid double scan same object
            if (QrScannerUtils.canPerformScan(timestamp)) {
                // get QR picture size
                Camera.Size size = camera.getParameters().getPreviewSize();
                // create object with picture from upCamera preview
                Image image = new Image(size.width, size.height, "Y800");
                // add actually picture which was taken by upCamera
                image.setData(bytes);
                // scan image in search of QR code
                int result = imageScanner.scanImage(image);

                if (result != 0 && !previewStopped) {
                    // if was recognized at least one symbol get scan results
                    SymbolSet syms = imageScanner.getResults();
                    // parse each recognized QR code
                    for (Symbol sym : syms) {
                        // get qr type based on string which was recognized
                        QrScannerUtils.FairExhibitorScan scanResult;
                        // Each symbol in one frame is handled on its own, so a frame with two
                        // codes can trigger two actions.
                        QrCodeParser.QrType qrType = QrCodeParser.getQrType(sym.getData());

                        switch (qrType) {
                            case QR_TYPE_UNKNOWN:
                                // In picking mode, an unknown code shows an alert and scanning
                                // continues. In scanning mode, it shows a toast and closes the
                                // activity.
                                if (waitingForNavigation || waitingForLocation)
                                    showInfo(getString(R.string.qr_type_unknown), getString(R.string.qr_type_exhibitor));
                                else
                                    showUnknownTypeToastAndCloseActivity();
                                timestamp = new Date();
                                break;
                            case QR_TYPE_URL:
                                // Only URLs containing /goto/ are parsed. Any other URL shows the
                                // wrong-code alert.
                                if (sym.getData().contains("/goto/")) {
                                    scanResult = QrScannerUtils.parseUrl(sym.getData());
                                    // If the parsed URL is not a correct instance, nothing happens
                                    // apart from the timestamp update below.
                                    if (scanResult.correctInstance) {
                                        if (waitingForNavigation || waitingForLocation) {
                                            // saveExhibitorScan returns -1 when the exhibitor is
                                            // not in the current fair, and that -1 is still
                                            // returned to the caller here.
                                            long scannedExhibitorId = saveExhibitorScan(scanResult);
                                            returnExhibitorIdAndCloseActivity(scanResult.fairId, scannedExhibitorId);
                                        }
                                        else {
                                            long foundFairId = PreferenceTools.getFairID(QrScannerActivity.this);
                                            // A negative stored fair id means no fair is selected.
                                            // The preview stops, and the scanned fair is opened or
                                            // downloaded.
                                            if (foundFairId < 0L) {
                                                setPreview(false);
                                                openScannedFair(scanResult.fairId, scanResult.exhibitorId);
                                            }
                                            else {
                                                // When the code belongs to a different fair, the
                                                // preview stops and the user confirms the switch in
                                                // OpenNewFairDialog. The dialog's onOk or onCancel
                                                // resumes the flow.
                                                if (foundFairId != scanResult.fairId) {
                                                    setPreview(false);
                                                    showNewFairDialog(scanResult.fairId, scanResult.exhibitorId);
                                                }
                                                else {
                                                    if (scanResult.hasExhibitor) {
                                                        saveExhibitorScan(scanResult);
                                                    }
                                                    else {
                                                        // A same-fair code without an exhibitor needs no
                                                        // action. The preview is started again, which also
                                                        // clears previewStopped.
                                                        setPreview(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    showInfo(getString(R.string.qr_type_url), getString(R.string.qr_type_exhibitor));
                                }
                                timestamp = new Date();
                                break;
                            case QR_TYPE_VCARD:
                                Map vCardData = QrCodeParser.getVCardDataDictionary(sym.getData());
                                if (waitingForNavigation || waitingForLocation)
                                    showInfo(getString(R.string.qr_type_user), getString(R.string.qr_type_exhibitor));
                                else if (PreferenceTools.getFairID(QrScannerActivity.this) == -1L) {
                                    setPreview(false);
                                    showNoFairDialog();
                                    // The continue skips the timestamp update. Later frames with
                                    // the same vCard reach showNoFairDialog again, but are ignored
                                    // while previewStopped is set.
                                    continue;
                                }
                                else {
                                    // A vCard that parses to an empty map is ignored. Otherwise it
                                    // is stored, and the list scrolls to the top, where the new
                                    // scan appears.
                                    if (vCardData.size() > 0) {
                                        saveVCardScan(vCardData);
                                        contactList.smoothScrollToPosition(0);
                                    }
                                }
                                timestamp = new Date();
                                break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera is opened each time the surface is created. surfaceDestroyed closes it, so
        // returning to the screen reopens it here.
        preparePreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        // A null camera means opening failed in preparePreview, and that already showed a toast. A
        // successful start clears previewStopped, so frame handling is active again.
        if (cameraProvider.camera != null) {
            try {
                previewStopped = false;
                cameraProvider.startPreview(cameraProvider.camera, cameraPreview.measuredWidht, cameraPreview.measuredHeight);
            } catch (Exception e) {
                Toast.makeText(QrScannerActivity.this, R.string.qr_camera_not_avaiable,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is released whenever the surface goes away.
        cameraProvider.closeCamera();
    }

    /**
     * Opens the camera, attaches it to the preview surface and frame callback, then picks a focus
     * mode in this order: continuous picture, continuous video, then auto. If opening fails, the
     * method shows a toast and returns early, leaving camera null.
     */
    private void preparePreview() {
        try {
            cameraProvider.openCamera();
        } catch (Exception e) {
            Toast.makeText(QrScannerActivity.this, R.string.qr_camera_not_avaiable, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            cameraProvider.camera.setPreviewDisplay(cameraPreview.surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        cameraProvider.camera.setPreviewCallback(previewCallback);
        Camera.Parameters parameters = cameraProvider.camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // If continuous picture focus is supported but the device is below API 14, none of the
        // branches set a focus mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Plain auto focus focuses only once per call, so the autoFocusCallback loop is
            // started here to keep refocusing.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            cameraProvider.camera.autoFocus(autoFocusCallback);
        }
        cameraProvider.camera.setParameters(parameters);
    }

    /**
     * Runnable used to perform auto focus.
     * Based on running custom Runnable in Handler and custom AutoFocusCallback.
     * Use this only when you don't have auto focus set in your device.
     */
    private Runnable performAutoFocus = new Runnable() {
        @Override
        public void run() {
            // If autoFocus throws, the loop ends, because only the focus callback reposts this
            // runnable.
            if (cameraProvider.camera != null) {
                try {
                    cameraProvider.camera.autoFocus(autoFocusCallback);
                } catch (Exception ex) {

                }
            }
        }
    };

    /**
     * Used in case when upCamera don't have auto focus on.
     * AutoFocusCallback used for performing auto focus on camera. Sends actual task to Handler for another
     * second.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            // The next focus is queued 1000 ms after each one finishes, whether or not it
            // succeeded, which gives about one attempt per second.
            autoFocusHandler.postDelayed(performAutoFocus, 1000);
        }
    };

    /**
     * Returns the scanned exhibitorID, or -1 when it can't be stored. To be stored, the scan must
     * carry an exhibitor, the current fair must exist in the FairEvent table, the scanned fair
     * must match it, and exactly one exhibitor must match. For example, with current fair 12, a
     * scan of fair 12 and exhibitor 5 queries exhibitorID = 5 and saves the scan if one row comes
     * back. A scan of fair 13 stores nothing and returns -1.
     */
    private long saveExhibitorScan(QrScannerUtils.FairExhibitorScan scanResult) {
        long exhibitorId = -1L;
        if (scanResult.hasExhibitor && getApplicationContext() != null) {
            long defaultFairId = PreferenceTools.getFairID(this);
            FairEvent defaultFair = new Select().from(FairEvent.class).where("fairEventID=?", defaultFairId).executeSingle();
            if (defaultFair != null && scanResult.fairId == defaultFair.fairEventID) {
                String where = "exhibitorID = " + scanResult.exhibitorId;
                List<Exhibitor> exhibitorList = Exhibitor.getAllByFairId(defaultFairId, where);

                // exhibitor must exist in default fair
                if (exhibitorList.size() == 1) {
                    Exhibitor exhibitor = exhibitorList.get(0);
                    saveExhibitor(exhibitor);

                    exhibitorId = exhibitor.exhibitorID;
                }
            }
        }

        return exhibitorId;
    }

    /**
     * Stores a new Scan for the exhibitor's contact under the exhibitor's own fair, shows a toast
     * with the title, reloads the list and returns exhibitorID.
     */
    private long saveExhibitor(Exhibitor exhibitor) {
        Scan scan = new Scan();
        scan.timestamp = new Date();
        scan.contact = exhibitor.contact();
        scan.fairID = exhibitor.fairID;
        scan.save();

        // create toast message and show it
        String textInfo = getString(R.string.qr_scanner_exh_saved) + exhibitor.title;
        if (getApplicationContext() != null) {
            Toast.makeText(getApplicationContext(), textInfo, Toast.LENGTH_SHORT).show();
        }

        updateScans();

        return exhibitor.exhibitorID;
    }

    /**
     * Add QR code scan to application storage.
     * */
    private void saveVCardScan(Map userProperties) {
        // Reads the vCard map produced by QrCodeParser.getVCardDataDictionary under these keys.
        // Any of the values may be null.
        String firstName = (String)userProperties.get("firstName");
        String secondName = (String)userProperties.get("secondName");
        String phoneNumber = (String)userProperties.get("phoneNumber");
        String email = (String)userProperties.get("emailKey");

        // Candidates are matched on first and last name. String.valueOf turns a null name into the
        // text "null" before the query.
        List<User> usersList = new Select().from(User.class)
                .where("firstName=? AND lastName=?", String.valueOf(firstName), String.valueOf(secondName))
                .execute();
        User user = null;

        long fairId = -1L;
        if (getApplicationContext() != null) {
            // The fair id comes from the default shared preferences under fair_id, and is -1 when
            // the key is missing.
            fairId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("fair_id", -1L);
        }

        // A candidate matches when its email equals the scanned email, or is empty when the scan
        // has none, and the same holds for the phone number. If several users match, the last one
        // wins.
        for (User currentUser : usersList) {
            Contact contact = currentUser.contact();
            if (contact != null)
                if (((email != null && email.equals(contact.getEmail())) || contact.getEmail().equals("") && email == null))
                    if (((phoneNumber != null && phoneNumber.equals(contact.getPhoneNumber())) || contact.getPhoneNumber().equals("") && phoneNumber == null)) {
                        user = currentUser;
                    }
        }

        // if such user hasn't been found then add user, contact and scan
        if ((user == null)) {
            user = new User();

            user.firstName = firstName;
            user.lastName = secondName;
            user.fairID = fairId;

            user.save();

            Contact contact = new Contact();
            contact.setEmail((email));
            contact.setPhoneNumber(phoneNumber);
            contact.fairID = fairId;
            contact.setUser(user);
            contact.save();

            Scan scan = new Scan();
            scan.timestamp = new Date();
            scan.contact = contact;
            scan.fairID = fairId;
            scan.save();

            // The stored scan time also restarts the scan throttle used by the preview callback.
            timestamp = scan.timestamp;
        } else {
            Scan scan = new Scan();
            scan.timestamp = new Date();
            scan.contact = user.contact();
            scan.fairID = fairId;
            scan.save();

            timestamp = scan.timestamp;
        }

        updateScans();
    }

    private void showUnknownTypeToastAndCloseActivity() {
        Toast.makeText(this, getString(R.string.qr_scanner_unsupported_qr_format), Toast.LENGTH_SHORT).show();

        // closeActivity releases the camera before finishing.
        closeActivity();
    }

    /**
     * Puts the ids under the extras "exhibitor id" and "fair id" and uses requestCode as the
     * result code. It clears both picking flags before reporting the scan to TrackerUtils and
     * closing.
     */
    private void returnExhibitorIdAndCloseActivity(long fairId, long exhibitorId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("exhibitor id", exhibitorId);
        returnIntent.putExtra("fair id", fairId);
        setResult(requestCode, returnIntent);
        waitingForNavigation = false;
        waitingForLocation = false;

        // send tracker
        TrackerUtils.postQrScanned(fairId, exhibitorId);

        closeActivity();
    }

    /**
    * Release the camera and finish the activity.
    * */
    private void closeActivity() {
        // Closes the camera explicitly before finish, rather than waiting for the surface to be
        // destroyed.
        cameraProvider.closeCamera();
        finish();
    }

    /**
     * Rotate QR border ImageView according to camera angle
     * */
    private void rotateImageView(ImageView imageView, float rotAngle) {
        // Each call decodes its own bitmap. Passing true to createBitmap turns on filtering for
        // the rotated copy.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qr_scan_frame);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotAngle);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        imageView.setImageBitmap(bmp);
    }

    private void setAlpha(View targetView, float alpha) {
        // View.setAlpha needs API 11. On older devices, a zero-length AlphaAnimation with
        // fillAfter keeps the view at the target opacity.
        if (Build.VERSION.SDK_INT < 11)
        {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            targetView.startAnimation(animation);
        }
        else
            targetView.setAlpha(alpha);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfo(String receivedQrType, String supportedQrType) {
        // Builds one sentence pair: first part, received type, then second part, supported type.
        // For example, a vCard in picking mode names the user type as received and the exhibitor
        // type as supported.
        AlertTools.showSingleButtonAlert(QrScannerActivity.this,
                getString(R.string.wrong_qr_code_title),
                getString(R.string.wrong_qr_code_first_part_text) + " " +
                        receivedQrType + ". " +
                        getString(R.string.wrong_qr_code_second_part_text) + " " +
                        supportedQrType + ".",
                getString(R.string.alert_positive_title), null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaves the bus so download events are not delivered while paused. It then dismisses any
        // open dialog and clears previewStopped, so no dialog state carries over to the next
        // resume.
        unregisterFromBus();

        if (newFairDialog != null) {
            newFairDialog.dismiss();
            newFairDialog = null;
            previewStopped = false;
            exhibitorIdToOpen = -1L;
        }

        if (noFairDialog != null) {
            noFairDialog.dismiss();
            noFairDialog = null;
            previewStopped = false;
        }

        if (progressDialog != null) {
            hideLoadingDialog();
            previewStopped = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers with the bus so onFairDownloaded can receive results, then stops
        // DownloadUpdateService through its stopService helper.
        registerToBus();

        DownloadUpdateService.stopService(this);
    }

    private void showNoFairDialog() {
        // Shown at most once at a time. onOk or onPause clears the field.
        if (noFairDialog == null) {
            noFairDialog = new NoFairDialog();
            noFairDialog.show(getSupportFragmentManager(), "NoFairDialog");
        }
    }

    private void showNewFairDialog(long fairId, long exhibitorId) {
        if (newFairDialog == null) {
            Bundle args = new Bundle();
            // Passes the scanned fair and exhibitor to OpenNewFairDialog, which hands them back
            // through onOk(long, long).
            args.putLong("fair_id_key", fairId);
            args.putLong("exhibitor_id_key", exhibitorId);
            newFairDialog = new OpenNewFairDialog();
            newFairDialog.setArguments(args);
            newFairDialog.show(getSupportFragmentManager(), "OpenNewFairDialog");
        }
    }

    /**
     * If the fair has already been opened, it opens directly and closes this screen. Otherwise a
     * non-cancellable loading dialog is shown, and DownloadUpdateFairRunnable runs on the shared
     * executor. Its result arrives as a FairDownloadedEvent in onFairDownloaded.
     */
    private void openScannedFair(long fairId, long exhibitorId) {
        // we need fair event to check status
        FairEvent fairEvent = FairEvent.getFairEvent(fairId);

        // save for later
        exhibitorIdToOpen = exhibitorId;
        fairToOpen = fairId;

        // if fair was already opened then we just open it, otherwise we need to download it first
        if (fairEvent != null && fairEvent.status != null && fairEvent.status.wasOpened) {
            AppUtils.openFair(this, fairId, exhibitorIdToOpen);
            closeActivity();
        }
        else {
            showLoadingDialog();
            ExecutorProvider.getInstance().execute(new DownloadUpdateFairRunnable(fairId));
        }
    }

    @Subscribe
    public void onFairDownloaded(FairDownloadedEvent event) {
        // Events for other fairs are ignored. On success, the fair's status is marked as opened
        // and saved, so the next scan of it skips the download. The fair is then opened and this
        // screen finishes.
        if (event.fairId == fairToOpen) {
            hideLoadingDialog();
            if (!event.success) {
                showConnectionProblem();
                setPreview(true);
            }
            else {
                // mark as opened
                event.fairEvent.status.wasOpened = true;
                event.fairEvent.status.save();
                AppUtils.openFair(this, event.fairId, exhibitorIdToOpen);
                finish();
            }
        }
    }

    @Override
    public void onOk() {
        if (noFairDialog != null) {
            noFairDialog.dismiss();
            noFairDialog = null;
            setPreview(true);
        }
    }

    @Override
    public void onOk(long fairId, long exhibitorId) {
        newFairDialog = null;
        openScannedFair(fairId, exhibitorId);
    }

    @Override
    public void onCancel() {
        newFairDialog = null;
        setPreview(true);
    }

    protected void showConnectionProblem() {
        Toast.makeText(getApplicationContext(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no camera is open. Stopping only happens if the preview isn't already
     * stopped, while starting always calls startPreview and clears previewStopped.
     */
    private void setPreview(boolean start) {
        if (cameraProvider != null && cameraProvider.camera != null) {
            if (start) {
                cameraProvider.camera.startPreview();
                previewStopped = false;
            }
            else {
                if (!previewStopped) {
                    cameraProvider.camera.stopPreview();
                    previewStopped = true;
                }
            }
        }
    }

    private void showLoadingDialog() {
        // The dialog cannot be cancelled, so it stays until onFairDownloaded hides it for the
        // matching fair.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.api_client_fairs_downloading));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void hideLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void registerToBus() {
        BusProvider.getInstance().register(this);
        busRegistered = true;
    }

    private void unregisterFromBus() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
    }

    /**
     * Created with resource id 0, because getView inflates its own exhibitor_row layout instead of
     * relying on ArrayAdapter's default text view.
     */
    public class ContactsAdapter extends ArrayAdapter<ObjectHolder> {

        public ContactsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when there is one. Every field below is set again, so nothing
            // stays behind from the previous item.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.exhibitor_row, null);
            }

            TextView sectionHeader = (TextView) v.findViewById(R.id.sectionHeaderText);
            View separatorLine = v.findViewById(R.id.sectionHeaderLine);
            TextView exhibitorText = (TextView) v.findViewById(R.id.exhibitorText);
            TextView exhibitorSubText = (TextView) v.findViewById(R.id.exhibitorSubText);
            CircleLogoView exhibitorLogo = (CircleLogoView) v.findViewById(R.id.exhibitorLogo);

            sectionHeader.setTypeface(FontWrapper.lightTypeface(getContext()));
            exhibitorText.setTypeface(FontWrapper.lightTypeface(getContext()));
            exhibitorSubText.setTypeface(FontWrapper.regularTypeface(getContext()));

            // The row layout's section header and separator are always hidden in this list.
            sectionHeader.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);

            ObjectHolder holder =  getItem(position);
            // Exhibitor rows show the title, the logo and the stand location, or an empty line if
            // there is no stand. User rows show a fixed icon, the full name and the contact's
            // phone number.
            if (holder.exhibitor != null) {
                Exhibitor exhibitor = holder.exhibitor;

                exhibitorText.setText(exhibitor.title);
                ViewUtils.manageLogo(exhibitor, exhibitorLogo);

                if (exhibitor.getStand() != null) {
                    exhibitorSubText.setText(exhibitor.getStand().getLocationString(QrScannerActivity.this));
                }
                else {
                    exhibitorSubText.setText("");
                }
            }
            else if (holder.user != null) {
                User user = holder.user;
                exhibitorLogo.setShowBorder(false);
                exhibitorLogo.getImageView().setImageResource(R.drawable.qr_guy);
                exhibitorText.setText(user.firstName + " " + user.lastName);
                exhibitorSubText.setText(user.contact().getPhoneNumber());
            }

            return v;
        }
    }

    /**
     * updateScans sets exactly one of the two fields, which the adapter and click handler use to
     * tell exhibitor rows from user rows.
     */
    public static class ObjectHolder {
        Exhibitor exhibitor;
        User user;
    }
}
