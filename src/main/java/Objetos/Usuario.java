/*
 * Collects the signed-in user's stored credentials together with device, locale and app details,
 * mostly through static helpers. instance() reads userBD and passBD from the "Preference" shared
 * preferences and adds the Android version, Wi-Fi MAC, app version and currency symbol.
 * savePassword and saveUser write the fields back through Utilidades.getPreference(), and isLogged
 * treats a non-empty stored password as logged in. The currency and date-format helpers use a
 * saved preference when there is one and fall back to the device locale, with getDefaultDateFormat
 * saving a matched index for later calls.
 */
package Objetos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

import utilidades.Analytics;
import utilidades.AppCondra;
import utilidades.Datos;
import utilidades.Security;
import utilidades.Utilidades;

public class Usuario {
    private static final String LOG_TAG = Usuario.class.getSimpleName();

    public String user = "";
    public String password = "";
    public String paisIdioma = "";
    public String model = "";
    public String androidVersion = "";
    public String app = "";
    public String currency = "";
    public String mac = "";
    public String vapp = "";

    /**
     * With isEncrypted true the stored value is returned as is; with false it is decrypted by a
     * Security built with its no-argument constructor.
     */
    public String getPassword(boolean isEncrypted) {
        Security security = new Security();
        String password = "";
        if (isEncrypted)
            password = this.password;
        else
            password = security.decrypt(this.password);
        return password;
    }

    /**
     * Encrypts the current password field and returns the result without changing the field.
     */
    public String encrypt() {
        Security security = new Security("SECURITY_KEY_PLACEHOLDER");
        String encrypted = security.encrypt(this.password);
        return encrypted;
    }

    /**
     * The password is copied exactly as stored in preferences; getPassword(false) would decrypt
     * it.
     */
    public static Usuario instance() {
        Context c = AppCondra.getInstance();
        SharedPreferences prefs = c.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String passBD = prefs.getString("passBD", "");
        String userBD = prefs.getString("userBD", "");
        Usuario u = new Usuario();
        u.password = passBD;
        u.user = userBD;
        u.androidVersion = getAndroidV();
        u.mac = getMac(c);
        u.app = getVAPP();
        u.currency = getCurrencySymbol();
        u.vapp = "" + getVersionAPP();
        return u;
    }

    /**
     * commit writes synchronously and blocks until the preference is saved.
     */
    public void savePassword() {
        SharedPreferences prefs = Utilidades.getPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("passBD", this.password);
        editor.commit();
    }

    public void saveUser() {
        SharedPreferences prefs = Utilidades.getPreference();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userBD", this.user);
        editor.commit();
    }

    public List<NameValuePair> getValues() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        return nameValuePairs;
    }

    /**
     * Duplicates and empty entries are dropped, and each symbol keeps the position of its first
     * appearance.
     */
    public static ArrayList<String> getAllCurrencies() {
        ArrayList<String> currencys = new ArrayList<>();
        String[] curr = {"р.", "؋", "L", "£", "£", "£", "د.ج", "Kz", "$", "", "ƒ", "", ".د.ب",
                "৳", "Br", "Nu.", "", "Bs.", "КМ", "P", "R$", "лв", "Ks", "៛", "¥",
                "₡", "kn", "ƒ", "Kč", "kr", "—", "—", "ج.م", "Nfk", "Br", "£", "kr", "kr",
                "D", "ლ", "₵", "£", "Q", "£", "£", "G", "L", "Ft", "kr", "₹", "Rp",
                "﷼", "ع.د", "£", "£", "₪", "¥", "£", "£", "د.ا", "₸", "Sh", "₩", "₩", "د.ك",
                "лв", "₭", "ل.ل", "L", "R", "ل.د", "Lt", "P", "ден", "Ar", "MK", "RM", ".ރ",
                "UM", "₨", "L", "₮", "د.م.", "MT", "", "դր.", "R", "₨", "C$", "₦", "", "kr",
                "ر.ع.", "₨", "₪", "د.ا", "B/.", "K", "₲", "S/.", "₱", "zł", "ر.ق", "lei",
                "", "د.ج", "UM", "د. م.", "Ptas", "£", "T", "ر.س", "дин", "₨", "Le", "ƒ",
                "Sh", "Sh", "R", "£", "£", "р.", "£", "රු", "£", "L", "kr", "ل.س", "Db", "\u0405\u041c",
                "Sh", "฿", "T$", "р.", "£", "£", "د.ت", "", "m", "Sh", "₴", "د.إ", "£", "£", "£", "лв", "Vt",
                "Bs F", "₫", "Fr", "﷼", "ZK", "P", "£", "€", "R", "$"};
        for (String string : curr) {
            if (!currencys.contains(string) && !string.equals("")) {
                currencys.add(string);
            }
        }
        return currencys;
    }


    public static String getCurrencySymbol() {
        String currency = "";
        try {
            Locale locale = Locale.getDefault();
            // A Russian country or Russian language forces the ru_RU locale, so either one alone
            // gives the same currency symbol.
            if (locale.getCountry().toLowerCase().equals("ru") || locale.getLanguage().toLowerCase().equals("ru")) {
                locale = new Locale("ru", "RU");
            }
            // Currency.getInstance throws for a locale without a supported country; the catch then
            // leaves the result as an empty string.
            currency = Currency.getInstance(locale).getSymbol();
        } catch (Exception e) {
        }
        return currency;
    }


    /**
     * Returns 0 when the symbol is missing, so a miss looks the same as a match on the first
     * entry.
     */
    public static int getCurrencyPosition(ArrayList<String> arr, String symbol) {
        for (int i = 0; i < arr.size(); i++) {
            String cu = arr.get(i);
            if (cu.equals(symbol))
                return i;
        }
        return 0;
    }

    /**
     * Also stores the result in Datos.CURRENCY as a side effect; with no saved "currency"
     * preference it uses the locale symbol.
     */
    public static String getDefaultCurrency() {
        SharedPreferences prefs = Utilidades.getPreference();
        Datos.CURRENCY = prefs.getString("currency", getCurrencySymbol());
        return Datos.CURRENCY;
    }

    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) AppCondra.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Only checks that passBD is non-empty; it does not check the password itself.
     */
    public static boolean isLogged() {
        SharedPreferences prefs = AppCondra.getInstance().getApplicationContext()
                .getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String passBD = prefs.getString("passBD", "");
        return passBD.length() != 0;
    }

    /**
     * Gives Datos.APP_NAME + " - " + version code; a failed version lookup shows up as 0.
     */
    public static String getVAPP() {
        String versionName = "";
        try {
            versionName = Datos.APP_NAME + " - " + getVersionAPP();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionAPP() {
        int versionCode = 0;
        try {
            Context c = AppCondra.getInstance();
            versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            Context c = AppCondra.getInstance();
            versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAndroidV() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    /**
     * Rejects a name that contains any of the listed characters, including a space; an empty
     * string passes.
     */
    public static boolean isValidarUser(String user) {
        char[] specialCh = {'!', '@', '[', ']', '{', '}', '#', '$', '%', '^', '&', '*', ' ', '_',
                '€', '\'', '"', 'é', 'á', 'ó', 'ú', 'í', 'è', 'à', 'ò', 'ù', 'ì'};
        for (int i = 0; i < specialCh.length; i++) {
            String c = specialCh[i] + "";
            if (user.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * matches() requires the whole string to fit the platform email pattern.
     */
    public static boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();

    }


    public static String getIdioma() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    /**
     * For example, a Spanish locale for Spain gives "ES - ES".
     */
    public static String getPaisIdioma() {
        String pais = Locale.getDefault().getCountry().toUpperCase();
        String idioma = Locale.getDefault().getLanguage().toUpperCase();
        return pais + " - " + idioma;
    }

    /**
     * On failure it returns "---" + current milliseconds + "---", so each failure still yields a
     * distinct value.
     */
    public static String getMac(Context c) {
        String macAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.sendException(c, e.toString(), e);
            macAddress = "---" + System.currentTimeMillis() + "---";
        }
        return macAddress;
    }

    /**
     * pos must be a valid index into Datos.dateFormats.
     */
    public static String getDateFormatByPosition(int pos) {
        return Datos.dateFormats[pos].toString();
    }

    /**
     * -1 marks that no format index has been saved yet.
     */
    public static String getDefaultDateFormat() {
        int dateFormat = Utilidades.getPreference().getInt("dateFormat", -1);
        String pattern;
        if (dateFormat != -1)
            pattern = getDateFormatByPosition(dateFormat);
        else {
            DateFormat defaultDateFormat = android.text.format.DateFormat.getDateFormat(AppCondra.getInstance());
            pattern = ((SimpleDateFormat) defaultDateFormat).toLocalizedPattern();
            // When the device pattern equals a known format, its index is saved so later calls use
            // the stored branch; if several entries match, the last one written is kept.
            for (int i = 0; i < Datos.dateFormats.length; i++) {
                Object currentPattern = Datos.dateFormats[i];
                if (currentPattern.toString().equals(pattern)) {
                    SharedPreferences.Editor editor = Utilidades.getEditor();
                    editor.putInt("dateFormat", i);
                    editor.apply();
                }
            }
            // A pattern of one character or none falls back to "yyyy-MM-dd", and this fallback is
            // not saved.
            if (pattern.length() <= 1) {
                pattern = "yyyy-MM-dd";
            }
        }
        return pattern;
    }

}
