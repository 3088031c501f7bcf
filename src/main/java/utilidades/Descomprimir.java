/*
 * Reads only the first entry of the zip file at the given path and copies it to carpeta/nombre,
 * whatever that entry's own name is. unzip returns false for an archive with no entries and true
 * once the copy is done; I/O errors propagate to the caller.
 */
package utilidades;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * Unzips the server's database archive: its single entry is written as carpeta/nombre.
 */
public class Descomprimir {

    private final String zip;
    private final String carpeta;
    private final String nombre;

    public Descomprimir(String zip, String carpeta, String nombre) {
        this.zip = zip;
        this.carpeta = carpeta;
        this.nombre = nombre;
    }

    public boolean unzip() throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            // An empty archive writes no file.
            if (in.getNextEntry() == null)
                return false;
            // Replaces any file of that name; it fails if carpeta does not exist.
            OutputStream out = new FileOutputStream(new File(carpeta, nombre));
            try {
                byte[] buf = new byte[8192];
                int len;
                // read gives -1 at the end of the entry; any later entry is never read.
                while ((len = in.read(buf)) > 0)
                    out.write(buf, 0, len);
            } finally {
                out.close();
            }
            return true;
        } finally {
            in.close();
        }
    }
}
