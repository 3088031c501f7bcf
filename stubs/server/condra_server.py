#!/usr/bin/env python3
"""Local stand-in for the app's remote sync server (the .../condra/*.php endpoints, the restore
zip and Excel downloads, and the broadcast message INI), written from the app's callers
(utilidades/CondraServer, task/*Task, Objetos/*.toJSON; see shared/inventory/server.md).
Standard library only. Passwords are stored as salted PBKDF2 hashes; mail is printed to stdout.

Usage:  python3 stubs/server/condra_server.py --port 8080 --data /tmp/condra-data
        (--port 0 picks a free port; the first stdout line is "listening on http://127.0.0.1:<port>")
Endpoints: POST /condra/{register_user,check_login,forgot,datos_usuario,existing_data,actualizar,
send_data,excel_export}.php; GET/POST /condra/sqlite/<user>_condra.sqlite.zip, /condra/excel/<name>,
/CondraServer/msgCondra.ini (content from DIR/msgCondra.ini if present).
"""
import argparse, hashlib, hmac, json, os, re, secrets, sqlite3, sys, tempfile, threading, time, traceback, zipfile
from contextlib import contextmanager
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_to_bytes, urlsplit
from xml.sax.saxutils import escape

INT_MAX = 2**31 - 1
# User names the app refuses (Usuario.isValidarUser, RegistroActivity: >= 4 chars), plus characters
# that would break the unescaped restore URL sqlite/<user>_condra.sqlite.zip (/ \ ? and controls).
BAD_NAME_CHARS = set("!@[]{}#$%^&* _€'\"éáóúíèàòùì") | set("/\\?")

# The app's `condra` schema, copied verbatim from utilidades/Sql.java createDB (column order matters).
CONDRA_DDL = [
    "CREATE TABLE IF NOT EXISTS `contabilidad` (`IDCONTABILIDAD` INTEGER PRIMARY KEY  NOT NULL  UNIQUE,"
    "`CANTIDAD` double DEFAULT NULL,`FECHA` date DEFAULT NULL,`DESCRIPCION` text DEFAULT NULL,"
    "`INGRESO` int(11) DEFAULT 0,`id_cuenta` BIGINT(15),`modificacion` TEXT,`borrado` INTEGER DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS 'deuda' ('iddeuda' INTEGER PRIMARY KEY  NOT NULL  UNIQUE ,"
    "'saldada' INTEGER, 'deudor' VARCHAR NOT NULL ,'fechae' date,`CANTIDAD` double DEFAULT 0,"
    "`FECHA` date DEFAULT NULL, `DESCRIPCION` text DEFAULT NULL,`INGRESO` INTEGER DEFAULT 0,"
    "`modificacion` TEXT,`borrado` INTEGER DEFAULT 0,`ALARMA` INTEGER DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS 'version' ('version'  TEXT)",
    "CREATE TABLE IF NOT EXISTS `categoria` (`id_categoria` INTEGER PRIMARY KEY  NOT NULL  UNIQUE,"
    "`descripcion` varchar(150) DEFAULT NULL,`modificacion` TEXT,`borrado` INTEGER DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS `conta_categoria` (`id_conta_categoria` INTEGER PRIMARY KEY  NOT NULL  UNIQUE,"
    "`id_conta`  BIGINT(15),`id_categoria`  BIGINT(15),`modificacion` TEXT,`borrado` INTEGER DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS `cuenta` (`id_cuenta` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
    "`descripcion` varchar(150) DEFAULT NULL,`modificacion` TEXT,`borrado` INTEGER DEFAULT 0)",
    "CREATE TABLE IF NOT EXISTS `note` (`id` BIGINT(15) PRIMARY KEY  NOT NULL  UNIQUE,"
    "`description` text DEFAULT NULL,`modification` TEXT,`deleted` INTEGER DEFAULT 0)",
]


def to_int(v, default=0):
    try:
        return int(v)  # exact for 13-digit ids sent as strings ("1427999000000")
    except (TypeError, ValueError):
        try:
            return int(float(v))  # "12.0", 1.4e12
        except (TypeError, ValueError, OverflowError):
            return default


def to_float(v):
    try:
        return float(v)
    except (TypeError, ValueError):
        return 0.0


def opt_str(v):
    return None if v is None else str(v)


def ms_text(v):
    return str(to_int(v))


# Per app table: the form field, the JSON root, and (column, JSON key, converter) in DDL column order.
# A key of None means "not sent" (deuda.ALARMA) and gets the converter's default.
TABLES = {
    "contabilidad": ("json_conta", "conta", [
        ("IDCONTABILIDAD", "id", to_int), ("CANTIDAD", "c", to_float), ("FECHA", "f", opt_str),
        ("DESCRIPCION", "d", opt_str), ("INGRESO", "i", to_int), ("id_cuenta", "a", to_int),
        ("modificacion", "m", ms_text), ("borrado", "b", to_int)]),
    "deuda": ("json_deuda", "deuda", [
        ("iddeuda", "id", to_int), ("saldada", "s", to_int), ("deudor", "de", lambda v: "" if v is None else str(v)),
        ("fechae", "fe", opt_str), ("CANTIDAD", "c", to_float), ("FECHA", "f", opt_str),
        ("DESCRIPCION", "d", opt_str), ("INGRESO", "i", to_int), ("modificacion", "m", ms_text),
        ("borrado", "b", to_int), ("ALARMA", None, to_int)]),
    "categoria": ("json_cat", "cat", [
        ("id_categoria", "id", to_int), ("descripcion", "d", opt_str), ("modificacion", "m", ms_text),
        ("borrado", "b", to_int)]),
    "conta_categoria": ("json_contacat", "conta_categoria", [
        ("id_conta_categoria", "id", to_int), ("id_conta", "idco", to_int), ("id_categoria", "idc", to_int),
        ("modificacion", "m", ms_text), ("borrado", "b", to_int)]),
    "cuenta": ("json_cuenta", "cue", [
        ("id_cuenta", "i", to_int), ("descripcion", "d", opt_str), ("modificacion", "m", ms_text),
        ("borrado", "b", to_int)]),
    "note": ("json_note", "not", [
        ("id", "i", to_int), ("description", "d", opt_str), ("modification", "m", ms_text),
        ("deleted", "b", to_int)]),
}

SERVER_SCHEMA = """
CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE, email TEXT,
  salt TEXT, pwhash TEXT, idioma TEXT, currency TEXT, device TEXT, created TEXT,
  version INTEGER NOT NULL DEFAULT 0);
-- one row per (user, app table, row id); data = JSON list of the column values in DDL order
CREATE TABLE IF NOT EXISTS userrows (user_id INTEGER NOT NULL, tbl TEXT NOT NULL, id INTEGER NOT NULL,
  m INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (user_id, tbl, id));
CREATE TABLE IF NOT EXISTS reports (received TEXT, user TEXT, fields TEXT);
"""


def now_text():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def hash_pw(pw, salt):
    return hashlib.pbkdf2_hmac("sha256", pw.encode("utf-8"), bytes.fromhex(salt), 100_000).hex()


def send_mail(to, subject, body):
    """Stand-in for the mailer: the message goes to stdout."""
    print(f"--- mail to: {to}\nSubject: {subject}\n\n{body}\n--- end of mail", flush=True)


class Store:
    def __init__(self, data_dir):
        self.dir = data_dir
        self.lock = threading.Lock()  # serialises uploads (version bump) and file rebuilds
        for sub in ("sqlite", "excel"):
            os.makedirs(os.path.join(data_dir, sub), exist_ok=True)
        with self.db() as c:
            c.executescript(SERVER_SCHEMA)

    @contextmanager
    def db(self):
        """A connection that commits on success (rolls back on error) and is always closed."""
        c = sqlite3.connect(os.path.join(self.dir, "server.sqlite"), timeout=10)
        try:
            with c:
                yield c
        finally:
            c.close()

    def user(self, name):
        with self.db() as c:
            return c.execute("SELECT id, name, email, salt, pwhash, version FROM users WHERE name=?",
                             (name,)).fetchone()

    def auth(self, name, pw):
        u = self.user(name)
        return u if u and hmac.compare_digest(u[4], hash_pw(pw, u[3])) else None

    def rows(self, uid, tbl):
        with self.db() as c:
            return [json.loads(d) for (d,) in c.execute(
                "SELECT data FROM userrows WHERE user_id=? AND tbl=? ORDER BY id", (uid, tbl))]

    def zip_path(self, uid):
        return os.path.join(self.dir, "sqlite", f"{uid}.zip")  # on disk by user id, not by name

    def build_zip(self, uid, version):
        """The restore file: one entry `condra_temp`, a SQLite DB with Sql.createDB's schema."""
        fd, tmp_db = tempfile.mkstemp(dir=os.path.join(self.dir, "sqlite"), suffix=".db")
        os.close(fd)
        os.unlink(tmp_db)  # let sqlite create it
        try:
            c = sqlite3.connect(tmp_db)
            c.execute("PRAGMA journal_mode=DELETE")
            for ddl in CONDRA_DDL:
                c.execute(ddl)
            for tbl, (_, _, cols) in TABLES.items():
                marks = ",".join("?" * len(cols))
                c.executemany(f"INSERT INTO {tbl} VALUES ({marks})", self.rows(uid, tbl))
            c.execute("INSERT INTO version VALUES (?)", (str(version),))
            c.commit()
            c.close()
            tmp_zip = tmp_db + ".zip"
            with zipfile.ZipFile(tmp_zip, "w", zipfile.ZIP_DEFLATED) as z:
                z.write(tmp_db, "condra_temp")
            os.replace(tmp_zip, self.zip_path(uid))
        finally:
            if os.path.exists(tmp_db):
                os.unlink(tmp_db)

    def upload(self, uid, docs):
        """docs: {tbl: parsed JSON or None}. Upserts rows (last writer wins on m), bumps and returns V."""
        batch, ms = [], 0
        for tbl, doc in docs.items():
            if doc is None:
                continue
            _, root, cols = TABLES[tbl]
            for header in doc[root]:
                ms = max(ms, to_int(header.get("MS")))
                for line in header.get("lin", []):
                    vals = [conv(line.get(key) if key else None) for _, key, conv in cols]
                    if vals[0]:  # the app never sends id 0; skip malformed ids
                        batch.append((uid, tbl, vals[0], to_int(line.get("m")), json.dumps(vals)))
        ms = ms or int(time.time() * 1000)
        with self.lock:
            with self.db() as c:
                c.executemany(
                    "INSERT INTO userrows VALUES (?,?,?,?,?) ON CONFLICT (user_id, tbl, id) DO UPDATE "
                    "SET m=excluded.m, data=excluded.data WHERE excluded.m >= userrows.m", batch)
                v = c.execute("SELECT version FROM users WHERE id=?", (uid,)).fetchone()[0]
                # V := max(V+1, MS div 1000), kept > 100 and within a Java int (server.md §6)
                v_new = max(v + 1, ms // 1000 if ms // 1000 <= INT_MAX else 0, 101)
                c.execute("UPDATE users SET version=? WHERE id=?", (v_new, uid))
            self.build_zip(uid, v_new)
        return v_new

    def write_xlsx(self, uid):
        """Returns the new file's name, or None when the user has no (non-deleted) movements."""
        acc = {r[0]: r[1] for r in self.rows(uid, "cuenta")}
        cats = {r[0]: r[1] for r in self.rows(uid, "categoria")}
        links = {}
        for _, conta, cat, _, deleted in self.rows(uid, "conta_categoria"):
            if not deleted and cat in cats:
                links.setdefault(conta, []).append(cats[cat] or "")
        kind = lambda ingreso: "income" if ingreso in (1, 3) else "expense"
        moves = sorted((r for r in self.rows(uid, "contabilidad") if not r[7]), key=lambda r: (r[2] or "", r[0]))
        if not moves:
            return None
        sheet1 = [["Date", "Description", "Amount", "Type", "Account", "Categories"]] + [
            [r[2], r[3] or "", r[1], kind(r[4]), "Cash" if not r[5] else (acc.get(r[5]) or str(r[5])),
             ", ".join(links.get(r[0], []))] for r in moves]
        debts = sorted((r for r in self.rows(uid, "deuda") if not r[9]), key=lambda r: (r[5] or "", r[0]))
        sheet2 = [["Date", "Due date", "Debtor", "Description", "Amount", "Type", "Settled"]] + [
            [r[5], r[3], r[2], r[6] or "", r[4], kind(r[7]), "yes" if r[1] else "no"] for r in debts]
        name = f"condra_{time.strftime('%Y%m%d_%H%M%S')}_{secrets.token_hex(4)}.xlsx"
        folder = os.path.join(self.dir, "excel")
        for old in os.listdir(folder):  # generated files are short-lived: drop those older than a day
            if os.path.getmtime(os.path.join(folder, old)) < time.time() - 86400:
                os.unlink(os.path.join(folder, old))
        write_xlsx(os.path.join(folder, name), [("Movements", sheet1), ("Debts", sheet2)])
        return name


def write_xlsx(path, sheets):
    """A minimal Office Open XML workbook: inline strings, plain numbers, no styles."""
    def cell(ref, v):
        if isinstance(v, (int, float)) and not isinstance(v, bool):
            return f'<c r="{ref}"><v>{v}</v></c>'
        text = escape(re.sub(r"[\x00-\x08\x0b\x0c\x0e-\x1f]", "", str(v)))
        return f'<c r="{ref}" t="inlineStr"><is><t xml:space="preserve">{text}</t></is></c>'

    def col(i):
        return chr(65 + i)  # at most 7 columns
    ns = 'xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"'
    rel_ns = "http://schemas.openxmlformats.org/officeDocument/2006/relationships"
    head = '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n'
    n = range(1, len(sheets) + 1)
    files = {
        "[Content_Types].xml": head + '<Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types">'
        '<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
        '<Default Extension="xml" ContentType="application/xml"/>'
        '<Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/>'
        + "".join(f'<Override PartName="/xl/worksheets/sheet{i}.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/>' for i in n)
        + "</Types>",
        "_rels/.rels": head + '<Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">'
        f'<Relationship Id="rId1" Type="{rel_ns}/officeDocument" Target="xl/workbook.xml"/></Relationships>',
        "xl/workbook.xml": head + f'<workbook {ns} xmlns:r="{rel_ns}"><sheets>'
        + "".join(f'<sheet name="{escape(sheets[i - 1][0])}" sheetId="{i}" r:id="rId{i}"/>' for i in n)
        + "</sheets></workbook>",
        "xl/_rels/workbook.xml.rels": head + '<Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">'
        + "".join(f'<Relationship Id="rId{i}" Type="{rel_ns}/worksheet" Target="worksheets/sheet{i}.xml"/>' for i in n)
        + "</Relationships>",
    }
    for i, (_, table) in zip(n, sheets):
        rows = "".join(f'<row r="{r}">' + "".join(cell(f"{col(c)}{r}", v) for c, v in enumerate(vals)) + "</row>"
                       for r, vals in enumerate(table, 1))
        files[f"xl/worksheets/sheet{i}.xml"] = head + f"<worksheet {ns}><sheetData>{rows}</sheetData></worksheet>"
    tmp = path + ".tmp"
    with zipfile.ZipFile(tmp, "w", zipfile.ZIP_DEFLATED) as z:
        for arc, text in files.items():
            z.writestr(arc, text)
    os.replace(tmp, path)


def valid_user_name(name):
    return len(name) >= 4 and not any(ch in BAD_NAME_CHARS or ch.isspace() or ord(ch) < 32 for ch in name)


class Handler(BaseHTTPRequestHandler):
    store = None  # set in main()

    def log_message(self, fmt, *args):  # quiet: one line per request on stderr
        sys.stderr.write(f"{self.address_string()} {fmt % args}\n")

    def reply(self, body, ctype="text/plain; charset=utf-8", status=200):
        data = body if isinstance(body, bytes) else str(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                out += self.rfile.read(size)
                self.rfile.readline()
                if size == 0:
                    return out
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def route(self, method):
        body = self.read_body() if method == "POST" else b""
        # The app concatenates user and file names into URLs unescaped: accept raw UTF-8 or %XX.
        raw = urlsplit(self.path).path if self.path.startswith("http") else self.path.split("?", 1)[0]
        path = unquote_to_bytes(raw.encode("latin-1")).decode("utf-8", "replace")
        s = self.store
        if path == "/CondraServer/msgCondra.ini":
            ini = os.path.join(s.dir, "msgCondra.ini")
            return self.reply(open(ini, "rb").read() if os.path.isfile(ini) else "[MSG]\nnew=0\n")
        m = re.fullmatch(r"/condra/sqlite/(.+)_condra\.sqlite\.zip", path)
        if m:
            u = s.user(m.group(1))
            if not u:
                return self.reply("not found", status=404)
            with s.lock:
                if not os.path.exists(s.zip_path(u[0])):
                    s.build_zip(u[0], u[5])
            return self.reply(open(s.zip_path(u[0]), "rb").read(), "application/zip")
        m = re.fullmatch(r"/condra/excel/([A-Za-z0-9_.-]+\.xlsx)", path)
        if m and os.path.isfile(os.path.join(s.dir, "excel", m.group(1))):
            return self.reply(open(os.path.join(s.dir, "excel", m.group(1)), "rb").read(),
                              "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        m = re.fullmatch(r"/condra/(\w+)\.php", path)
        if not (m and hasattr(self, "ep_" + m.group(1))):
            return self.reply("not found", status=404)
        form = {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
        try:
            result = getattr(self, "ep_" + m.group(1))(form, form.get)
        except Exception:
            traceback.print_exc()
            result = -1
        self.reply(result)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    # --- form endpoints: each returns the reply (an int, or the .xlsx name) ---
    def ep_register_user(self, form, f):
        name, pw, email = f("userBD", ""), f("passBD", ""), f("email", "")
        if not valid_user_name(name) or len(pw) < 4 or "@" not in email:
            return -1
        salt = secrets.token_hex(16)
        device = {k: f(k, "") for k in ("model", "android", "mac", "vapp")}
        try:
            with self.store.db() as c:
                c.execute("INSERT INTO users (name, email, salt, pwhash, idioma, currency, device, created) "
                          "VALUES (?,?,?,?,?,?,?,?)", (name, email, salt, hash_pw(pw, salt), f("idioma", ""),
                                                       f("currency", ""), json.dumps(device), now_text()))
        except sqlite3.IntegrityError:
            return 1
        send_mail(email, "Welcome", f"Your account '{name}' has been created.")
        return 2

    def ep_check_login(self, form, f):
        return 0 if self.store.auth(f("userBD", ""), f("passBD", "")) else 4

    def ep_forgot(self, form, f):
        u = self.store.user(f("userBD", ""))
        if not u:
            return 10
        send_mail(u[2], "Password reminder", f"A password reminder was requested for the account '{u[1]}'.")
        return 2

    def ep_datos_usuario(self, form, f):
        fields = {k: v for k, v in form.items() if k != "login_pass"}
        with self.store.db() as c:
            c.execute("INSERT INTO reports VALUES (?,?,?)", (now_text(), f("userBD", ""), json.dumps(fields)))
        return 0

    def ep_existing_data(self, form, f):
        u = self.store.user(f("user", ""))
        if u:
            with self.store.db() as c:
                if c.execute("SELECT 1 FROM userrows WHERE user_id=? LIMIT 1", (u[0],)).fetchone():
                    return 12
        return 11

    def ep_actualizar(self, form, f):
        u = self.store.auth(f("userBD", ""), f("passBD", ""))
        if not u:
            return 4
        return 5 if u[5] > to_int(f("fecha", "0")) else 6

    def ep_send_data(self, form, f):
        u = self.store.auth(f("userBD", ""), f("passBD", ""))
        if not u:
            return 4
        docs = {}
        for tbl, (field, root, _) in TABLES.items():
            text = f(field, "").replace("%2B", "+").strip()  # the app's own escape for '+'
            docs[tbl] = json.loads(text) if text else None
            if docs[tbl] is not None and not isinstance(docs[tbl].get(root), list):
                return -1  # wrong shape: refuse, so the app keeps the rows and retries
        return self.store.upload(u[0], docs)

    def ep_excel_export(self, form, f):
        u = self.store.auth(f("userBD", ""), f("passBD", ""))
        if not u:
            return 4
        return self.store.write_xlsx(u[0]) or 11


def main():
    ap = argparse.ArgumentParser(description="Local stand-in for the app's sync server.")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", required=True)
    a = ap.parse_args()
    Handler.store = Store(a.data)
    httpd = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    httpd.daemon_threads = True
    print(f"listening on http://127.0.0.1:{httpd.server_address[1]}", flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    return 0


if __name__ == "__main__":
    sys.exit(main())
