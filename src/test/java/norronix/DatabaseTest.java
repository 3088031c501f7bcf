/*
 * Two tests drive the database screen. The export test signs in through SyncTest's helpers and
 * taps the Excel button with nothing sent; it expects a no-data dialog whose OK starts
 * SendDataService. It then sends two expenses and exports again, checking the single file saved in
 * Downloads and the VIEW intent for it. The import test writes semicolon-separated files into a
 * temporary folder, one per table. The stored data must stay as it was when a file is missing or a
 * row does not fit, and must be replaced when every file is valid.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Objetos.Contabilidad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.zennozo.condra.R;

import item.EntryItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servicios.SendDataService;


/**
 * The database screen's jobs: the Excel export from the stand-in server and the CSV import.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The spreadsheet MIME type that the installed viewer's intent filter is given below.
     */
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    @Test
    public void theExcelExportLandsInDownloadsAndOffersToOpenIt() throws Exception {
        // The main screen comes from SyncTest with an account, and the sync screen opened from its
        // drawer is signed in before the export.
        TabsPager main = SyncTest.account("ines");
        SyncActivity sync = (SyncActivity) Ui.drawer(main, EntryItem.MENU_SYNC);
        SyncTest.login(sync, "ines", "pass1");
        Activity db = Ui.drawer(main, EntryItem.MENU_BD);
        db.findViewById(R.id.btnExcel).performClick();
        // Lets the export's background work and the dialog it posts finish before the dialog is
        // read.
        AppStart.idle();
        // With nothing sent yet, the dialog's message includes the no_data text.
        assertTrue(SyncTest.message(ShadowDialog.getLatestDialog()).contains(SyncTest.text(R.string.no_data)));
        SyncTest.charged();
        SyncTest.click(ShadowDialog.getLatestDialog(), SyncTest.text(android.R.string.ok));
        // Confirming the dialog must start SendDataService as the next service.
        assertEquals(SendDataService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Two expenses are recorded and sent through the sync screen, so the second export has
        // rows.
        SyncTest.gasto("Lunch", 12.5);
        SyncTest.gasto("Taxi", 40);
        SyncTest.send(sync);
        db.findViewById(R.id.btnExcel).performClick();
        AppStart.idle();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Downloads must hold exactly one file, which shows the first attempt saved nothing.
        assertEquals(1, saved.length);
        // An xlsx file is a zip archive; the first worksheet's XML is read as UTF-8 and must
        // contain both descriptions.
        try (ZipFile xlsx = new ZipFile(saved[0])) {
            String sheet = new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(sheet.contains("Lunch") && sheet.contains("Taxi"));
        }
        // The dialog tells the user the full path of the saved file.
        assertTrue(SyncTest.message(ShadowDialog.getLatestDialog()).contains(saved[0].getPath()));
        // a spreadsheet app is installed
        ComponentName viewer = new ComponentName("com.example.sheets", "Viewer");
        // An implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so the
        // filter has the VIEW action, the xlsx type and that category.
        IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
        opens.addDataType(XLSX);
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(db.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(db.getPackageManager()).addIntentFilterForActivity(viewer, opens);
        // The dialog's positive button must open the saved file with an ACTION_VIEW intent whose
        // data path is that file.
        Ui.press(DialogAction.POSITIVE);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved[0].getPath(), open.getData().getPath());
    }

    @Test
    public void theCsvImportReplacesTheSixTablesOrKeepsThemWhenAFileIsMissingOrARowDoesNotFit() throws Exception {
        // One movement is recorded before any import, so a failed import is seen when it remains
        // the only description.
        TabsPager main = Ui.main();
        SyncTest.gasto("Coffee", 3);
        File folder = Files.createTempDirectory("csv").toFile();
        // The date is in the same yyyy-MM-dd form the rows carry.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Fields are separated by semicolons and text is in double quotes. Only five table files
        // are written here, and the sixth, note, is missing.
        csv(folder, "contabilidad", "1;12.5;\"" + today + "\";\"Lunch\";0;0;1;0\n2;40;\"" + today + "\";\"Taxi\";0;5;1;0");
        csv(folder, "deuda", "3;0;\"Ann\";\"" + today + "\";20;\"" + today + "\";\"Loan\";0;1;0;0");
        csv(folder, "categoria", "4;\"Food\";1;0");
        csv(folder, "conta_categoria", "6;1;4;1;0");
        csv(folder, "cuenta", "5;\"Bank\";1;0");
        Activity db = Ui.drawer(main, EntryItem.MENU_BD);
        ((EditText) db.findViewById(R.id.etCarpeta)).setText(folder.getPath());
        db.findViewById(R.id.btnImportCSV).performClick();
        AppStart.idle();
        // A missing file makes the import report ePw and leaves the earlier movement untouched.
        assertEquals(SyncTest.text(R.string.ePw), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Coffee"), Contabilidad.getAllDescription());

        // the ';' in the text gives the row one field more than the table has columns
        csv(folder, "note", "7;\"Call Ann; Bob\";1;0");
        // Even with all six files present, the one bad row fails the whole import, and no table is
        // partly replaced.
        db.findViewById(R.id.btnImportCSV).performClick();
        AppStart.idle();
        assertEquals(SyncTest.text(R.string.ePw), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Coffee"), Contabilidad.getAllDescription());

        // The note row now has as many fields as the table has columns, and the import reports
        // impOK.
        csv(folder, "note", "7;\"Call Ann\";1;0");
        db.findViewById(R.id.btnImportCSV).performClick();
        AppStart.idle();
        assertEquals(SyncTest.text(R.string.impOK), ShadowToast.getTextOfLatestToast());
        // getView builds one row per adapter position, so rows off screen are checked too. Lunch
        // and Taxi come from contabilidad and Bank from cuenta.
        ListView list = (ListView) Ui.main().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.addAll(Ui.texts(list.getAdapter().getView(i, null, list)));
        assertTrue(rows.containsAll(List.of("Lunch", "Taxi", "Bank")));
    }

    /**
     * Each call overwrites the table's file, which is how the note file is rewritten between
     * imports.
     */
    static void csv(File folder, String table, String lines) throws Exception {
        Files.write(new File(folder, table + ".csv").toPath(), lines.getBytes(StandardCharsets.UTF_8));
    }
}
