/*
 * Converts date strings between the display pattern d/MM/yy, the SQL pattern yyyy-MM-dd, and
 * patterns chosen by the caller or stored in Datos.DATE_FORMAT. It also extracts parts such as
 * day, month name or year. Each method builds a new SimpleDateFormat in the default locale and
 * time zone, so results follow the device settings. Parse failures are absorbed, and depending on
 * the method the result falls back to today's date, an empty string, null, 1 or 0. checkFormatNull
 * supplies yyyy-MM-dd for a null pattern and also writes it to Datos.DATE_FORMAT, which strToDay,
 * strToMonth and strToYear then read.
 */
package utilidades;

import Objetos.Contabilidad;
import Objetos.Usuario;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateUtils {

    private static final String LOG_TAG = DateUtils.class.getSimpleName();

    /**
     * Turns yyyy-MM-dd into d/MM/yy: the day is unpadded, the month has two digits and the year is
     * cut to two digits. Unparsable input gives today's date instead.
     */
    public static String sqlToDc(String fechaS) {

        String fecha;

        try {
            Date fechaD = new SimpleDateFormat("yyyy-MM-dd").parse(fechaS);
            fecha = new SimpleDateFormat("d/MM/yy").format(fechaD);
        } catch (Exception e) {
            fecha = getDateTime();
        }

        return fecha;
    }

    /**
     * On unparsable input it returns today's date in the display pattern d/MM/yy, as sqlToDc does.
     */
    public static String dcToSql(String fechaS) {

        String fecha;

        try {
            Date fechaD = new SimpleDateFormat("d/MM/yy").parse(fechaS);
            fecha = new SimpleDateFormat("yyyy-MM-dd").format(fechaD);
        } catch (Exception e) {
            fecha = getDateTime();
        }

        return fecha;
    }

    /**
     * Returns the month as 1 to 12 from a d/MM/yy string, or 1 when parsing fails.
     */
    public static int getMes(String fechaS) {

        int mes;
        mes = 1;

        try {

            Date fechaD  = new SimpleDateFormat("d/MM/yy").parse(fechaS);
            mes          = Integer.parseInt(new SimpleDateFormat("MM").format(fechaD));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mes;
    }


    /* *
     * Get Date
     * @return
     * @example usage: String rightNow = getDateTime();
     */
    public static String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("d/MM/yy");
        Date date = new Date();

        return dateFormat.format(date);
    }


    public static String getDateTime(String formatTarget) {
        formatTarget = checkFormatNull(formatTarget);
        DateFormat dateFormat = new SimpleDateFormat(formatTarget);
        Date date = new Date();

        return dateFormat.format(date);
    }

    public static String getDateDefaultFormat() {
        String formatTarget = Usuario.getDefaultDateFormat();
        formatTarget = checkFormatNull(formatTarget);
        DateFormat dateFormat = new SimpleDateFormat(formatTarget);
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Returns null when the string is not in d/MM/yy, so callers must check the result before
     * using the Date.
     */
    public static Date getTime(String fecha) {
        Date date = null;
        try {
            date = new SimpleDateFormat("d/MM/yy").parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /* Input: d/MM/yy
          *
          */
    public static String getDate(String fecha, String formatTarget) {
        // Returns an empty string when parsing fails, and a null target pattern falls back to
        // yyyy-MM-dd.
        String result = "";
        try {

            formatTarget = checkFormatNull(formatTarget);

            Date date = new SimpleDateFormat("d/MM/yy").parse(fecha);
            result = new SimpleDateFormat(formatTarget).format(date);
        } catch (Exception ex) {
            System.out.print(ex.toString());
        }
        return result;
    }


    /**
     * A non-null pattern is returned unchanged and is not checked here; an invalid one makes the
     * SimpleDateFormat constructor throw in the caller.
     */
    public static String checkFormatNull(String formatTarget) {
        if (formatTarget == null) {
            formatTarget = "yyyy-MM-dd";
            Datos.DATE_FORMAT = "yyyy-MM-dd";
        }
        return formatTarget;
    }


    /* Input specific format
       *
       */
    public static String getDate(String fecha, String formatOriginal, String formatTarget) {
        String result = "";
        try {

            formatTarget = checkFormatNull(formatTarget);

            Date date = new SimpleDateFormat(formatOriginal).parse(fecha);
            result = new SimpleDateFormat(formatTarget).format(date);
        } catch (Exception ex) {
            System.out.print(ex.toString());
        }
        return result;
    }

    /* *
     * Tratamiento de los \n
     *
     * @param str
     *
     *
     * @return
     */
    public static String parseStr(String str) {
        // split drops trailing empty pieces, so each line gets one trailing space: "a\nb" becomes
        // "a b " and "a\n" becomes "a ".
        String[] arrayDes = str.split("\n");

        String noLB = "";
        for (int i = 0; i < arrayDes.length; i++) {
            noLB += arrayDes[i] + " ";
        }

        return noLB;
    }

    public static String toAno(String fecha) {
        String ano = "";
        try {
            // When parsing, dd also accepts a one-digit day, so d/MM/yy strings work here too. A
            // two-digit year is expanded into the century that lies within 80 years before and 20
            // years after today.
            Date date = new SimpleDateFormat("dd/MM/yy").parse(fecha);
            ano = new SimpleDateFormat("yyyy").format(date);
        } catch (ParseException ex) {
            System.out.print(ex.toString());
        }
        return ano;
    }

    public static String toAnoYY(String fecha) {
        String ano = "";
        try {
            Date date = new SimpleDateFormat("dd/MM/yy").parse(fecha);
            ano = new SimpleDateFormat("yy").format(date);
        } catch (ParseException ex) {
            System.out.print(ex.toString());
        }
        return ano;
    }

    public static String toMes(String fecha) {
        String mes = "";
        if (fecha != null) {
            try {
                Date date2 = new SimpleDateFormat("dd/MM/yy").parse(fecha);
                // MMMM gives the full month name in the default locale, followed by the four-digit
                // year.
                mes = new SimpleDateFormat("MMMM yyyy").format(date2);
            } catch (ParseException ex) {
                System.out.print(ex.toString());
            }
        }
        return mes;
    }

    public static String toMes(String fecha, String format) {
        String mes = "";
        if (fecha != null) {
            try {
                Date date2 = new SimpleDateFormat(format).parse(fecha);
                mes = new SimpleDateFormat("MMMM yyyy").format(date2);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return mes;
    }

    /**
     * Matches tipo exactly against each entry's getFecha value; an empty list gives false.
     */
    public static boolean existMes(ArrayList<Contabilidad> arr, String tipo) {

        for (int i = 0; i < arr.size(); i++) {
            if (tipo.equals(arr.get(i).getFecha())) {
                return true;
            }
        }

        return false;

    }

    /**
     * Reverses toMes into a two-digit month and year; the name must match the default locale, as
     * toMes produced it.
     */
    public static String toMesNum(String fecha) {
        String mes = "";
        if (fecha != null) {
            try {
                Date date2 = new SimpleDateFormat("MMMM yyyy").parse(fecha);
                mes = new SimpleDateFormat("MM yyyy").format(date2);
            } catch (ParseException ex) {
                System.out.print(ex.toString());
            }
        }
        return mes;
    }

    /**
     * Parses with the shared Datos.DATE_FORMAT and returns 0 when the string does not match it;
     * strToMonth and strToYear work the same way.
     */
    public static int strToDay(String fecha) {

        int day = 0;
        try {

            Date date = new SimpleDateFormat(Datos.DATE_FORMAT).parse(fecha);
            String dayText = new SimpleDateFormat("dd").format(date);

            day = Integer.parseInt(dayText);

        } catch (ParseException e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return day;
    }

    public static int strToMonth(String fecha) {

        int month = 0;
        try {

            Date date = new SimpleDateFormat(Datos.DATE_FORMAT).parse(fecha);
            String monthText = new SimpleDateFormat("MM").format(date);
            month = Integer.parseInt(monthText);

        } catch (ParseException e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return month;
    }

    public static int strToYear(String fecha) {

        int year = 0;
        try {

            Date date = new SimpleDateFormat(Datos.DATE_FORMAT).parse(fecha);
            String yearText = new SimpleDateFormat("yyyy").format(date);
            year = Integer.parseInt(yearText);

        } catch (ParseException e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return year;
    }

    public static long daysToMs(int days) {
        // The 24L makes the product long. For 30 days the result is 2,592,000,000 ms, which would
        // overflow an int, whose maximum is 2,147,483,647.
        return days * 24L * 60 * 60 * 1000;
    }

    public static long hToMs(int h) {
        // Uses the same long arithmetic: 24 hours gives 86,400,000 ms.
        return h * 60L * 60 * 1000;
    }

    public static ArrayList<String> getMonths() {

        ArrayList<String> result = new ArrayList();

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        int num = 0;

        // getMonths() may hold a 13th, empty entry; keep only the twelve real months
        for (String month : months) {
            if (num >= 0 && num <= 11) {
                // Each default-locale name is cut to its first three characters, or kept at two
                // when it is that short, so English January becomes Jan. The result holds at most
                // twelve entries.
                result.add(month.length() > 2 ? month.substring(0, 3) : month.substring(0, 2));
            }
            num++;
        }


        return result;
    }
}
