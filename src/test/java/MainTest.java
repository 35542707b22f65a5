/*
 * Drives the MIDlet end to end: MicroEmulator's headless runner starts Main with a file-backed
 * record store and file system, and each test presses commands or selects list items through Keys
 * the way the phone's keys would. Screens change asynchronously, so shows and shown poll
 * Main.display for up to 200 × 50 ms (10 s) instead of checking right away. The class-level home
 * setup must run before any start call, because the emulator's file system lives under the
 * user.home it sets. Tests share the static fs folder and Main's static fields, so files written
 * by one test can still be there in later ones.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Keys;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import JalroVo.exists;

/**
 * Runs the MIDlet headless in MicroEmulator, with its file system under target/home, and works
 * each screen through its commands as the keys would.
 */
public class MainTest
{
    /**
     * Root of the emulated file system; each direct subfolder is a root the browser lists, so
     * "c/sub/x" on the phone is fs/c/sub/x here.
     */
    static File fs;

    @BeforeClass
    public static void home() throws Exception
    {
        // A fresh temporary home under target keeps earlier runs' records and files out of this
        // one.
        File home = Files.createTempDirectory(Paths.get("target"), "home").toFile().getAbsoluteFile();
        System.setProperty("user.home", home.getPath());
        fs = new File(home, ".microemulator/filesystem");
        // Creating c/sub and e gives exactly the two roots "c/" and "e/" that the browser test
        // expects, and a folder the other tests open.
        new File(fs, "c/sub").mkdirs();
        new File(fs, "e").mkdirs();
    }

    @Before
    public void start() throws Exception
    {
        // The previous instance is kept so the wait below ends only when a new Main has started,
        // not at once on the old one.
        Object old = Main.main;
        // The file-backed record store keeps records across the restarts that the settings and
        // exit tests make inside one run.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "Main"});
        for (int i = 0; i < 200 && (Main.main == old || Main.display == null); i++)
            Thread.sleep(50);
        shows(Main.menu);
    }

    /** Waits until d is the current screen. */
    static void shows(Displayable d) throws Exception
    {
        for (int i = 0; i < 200 && Main.display.getCurrent() != d; i++)
            Thread.sleep(50);
        assertSame(d, Main.display.getCurrent());
    }

    /** Waits for a screen titled title other than not, and returns it. */
    static Displayable shown(String title, Displayable not) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            Displayable d = Main.display.getCurrent();
            // Skipping the screen passed as not lets a caller wait for a new screen that has the
            // same title as the one it just left.
            if (d != null && d != not && title.equals(d.getTitle()))
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + title + ", but " + Main.display.getCurrent().getTitle());
    }

    /** Opens the browser from the menu in folder, "" for the roots. */
    static List browse(String folder) throws Exception
    {
        JalroVo.rs.save_rs(folder);
        Keys.select(Main.menu, 0);
        // The roots list is titled Main.name, and Main.menu is excluded in case the menu has that
        // title too.
        return (List) shown(folder.length() == 0 ? Main.name : folder, Main.menu);
    }

    static String[] entries(List list)
    {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = list.getString(i);
        return s;
    }

    static void write(String path, byte[] data) throws Exception
    {
        File f = new File(fs, path);
        // Parent folders are made first so a path into a new subfolder can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** Selects the entry named name in list. */
    static void pick(List list, String name)
    {
        // Names must match exactly, including the '/' that ends folder entries.
        Keys.select(list, Arrays.asList(entries(list)).indexOf(name));
    }

    static String text(Form form)
    {
        // Only StringItem texts are joined, with no separator, so the result can be compared with
        // a file's whole contents.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                s.append(((StringItem) form.get(i)).getText());
        return s.toString();
    }

    @Test
    public void startShowsTheMenu()
    {
        assertEquals(4, Main.menu.size());
        String[] items = {"Choose file", "Settings", "Info", "Exit"};
        for (int i = 0; i < 4; i++)
            assertEquals(items[i], Main.menu.getString(i));
        // A missing icon would have ended the MIDlet.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Main);
    }

    @Test
    public void settingsAreKeptAfterARestart() throws Exception
    {
        Keys.select(Main.menu, 1);
        shows(Main.seting);
        Main.seting.setSelectedIndex(1, true);
        Keys.press(Main.seting, "Ok");
        shows(Main.menu);
        assertFalse(Main.decompile);
        // A second start launches a new instance, so both asserts below read the saved choice
        // rather than the value left in memory.
        start();
        assertFalse(Main.decompile);
        assertEquals(1, Main.seting.getSelectedIndex());
    }

    @Test
    public void infoOkReturnsToTheMenu() throws Exception
    {
        Keys.select(Main.menu, 2);
        shows(Main.info);
        assertEquals("MochaJavaDecompiler_By_demoauthor.example", text(Main.info));
        Keys.press(Main.info, "Ok");
        shows(Main.menu);
    }

    @Test
    public void exitEndsTheMidletAsItemAndAsCommand() throws Exception
    {
        Keys.select(Main.menu, 3);
        // Main.menu is null once the MIDlet has ended.
        assertNull(Main.menu);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
        // Restart so the same ending can be checked through the menu's Exit command instead of its
        // list item.
        start();
        Keys.press(Main.menu, "Exit");
        assertNull(Main.menu);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
    }

    @Test
    public void browserOpensFoldersGoesUpAndRemembersTheLastFolder() throws Exception
    {
        // One file in c gives the listing below a file entry after the folders.
        write("c/z.txt", new byte[1]);
        List roots = browse("");
        assertArrayEquals(new String[] {"c/", "e/"}, entries(roots));
        Keys.press(roots, "Back");
        pick(roots, "c/");
        List c = (List) shown("c/", null);
        // The up entry first, then folders, then files.
        assertArrayEquals(new String[] {"..", "sub/", "z.txt"}, entries(c));
        pick(c, "sub/");
        List sub = (List) shown("c/sub/", null);
        Keys.press(sub, "Back");
        c = (List) shown("c/", null);
        // ".." from a root folder leads back to the roots list.
        pick(c, "..");
        roots = (List) shown(Main.name, Main.menu);
        pick(roots, "c/");
        pick((List) shown("c/", null), "sub/");
        Keys.press(shown("c/sub/", null), "Cancel");
        shows(Main.menu);
        Keys.select(Main.menu, 0);
        // Reopening the browser from the menu lands in c/sub/, the last folder opened before
        // Cancel.
        Keys.press(shown("c/sub/", Main.menu), "Cancel");
        shows(Main.menu);
    }

    @Test
    public void fileTypesByName()
    {
        String[] names = {"a.Class", "A.CLASS", "B.JAVA", "c.JAR", "d.ZIP"};
        // The expected codes show that the extension's case matters: "a.Class" gives 0 while
        // "A.CLASS" gives 1, and both .JAR and .ZIP give 3.
        int[] types = {0, 1, 2, 3, 3};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], types[i], exists.fileType(names[i]));
    }

    @Test
    public void javaFileIsShownAndOtherFilesAreNotTaken() throws Exception
    {
        write("c/sub/a.txt", "text".getBytes());
        write("c/sub/B.java", "class B\n{\n}\n".getBytes());
        List list = browse("c/sub/");
        pick(list, "a.txt");
        // The pause leaves time for any screen change; the list still being current shows a.txt
        // was not opened.
        Thread.sleep(300);
        assertSame(list, Main.display.getCurrent());
        pick(list, "B.java");
        Form result = (Form) shown("B.java", list);
        assertEquals("class B\n{\n}\n", text(result));
        // The result screen's command label is written with an escape, and press matches labels
        // exactly, so plain "Ok" would not find it.
        Keys.press(result, "\u041ek");
        Keys.press(shown("c/sub/", result), "Cancel");
        shows(Main.menu);
    }

    @Test
    public void archiveUnpacksStoredAndDeflatedEntriesIntoItsFolder() throws Exception
    {
        byte[] stored = "stored entry".getBytes();
        byte[] deflated = new byte[100000];
        for (int i = 0; i < deflated.length; i++)
            deflated[i] = (byte) (i * i >> 7);
        File zip = new File(fs, "c/sub/arc.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            ZipEntry e = new ZipEntry("s.txt");
            e.setMethod(ZipEntry.STORED);
            e.setSize(stored.length);
            CRC32 crc = new CRC32();
            crc.update(stored);
            e.setCrc(crc.getValue());
            // A 33000-byte extra field makes the stored entry's local header large, so the
            // unpacker has to skip far past the name before the data starts.
            e.setExtra(new byte[33000]);
            out.putNextEntry(e);
            out.write(stored);
            // The directory entry comes before its file, and both must end up under c/sub/arc, the
            // folder named after the archive.
            out.putNextEntry(new ZipEntry("d/"));
            out.putNextEntry(new ZipEntry("d/e.bin"));
            out.write(deflated);
        }
        List list = browse("c/sub/");
        pick(list, "arc.zip");
        Keys.press(shown("Unpack", list), "Ok");
        Keys.press(shown("c/sub/", list), "Cancel");
        shows(Main.menu);
        assertArrayEquals(stored, Files.readAllBytes(new File(fs, "c/sub/arc/s.txt").toPath()));
        assertArrayEquals(deflated, Files.readAllBytes(new File(fs, "c/sub/arc/d/e.bin").toPath()));
    }

    @Test
    public void archiveCancelAndBrokenArchive() throws Exception
    {
        write("c/sub/bad.zip", "not an archive".getBytes());
        write("c/sub/nope.jar", new byte[0]);
        List list = browse("c/sub/");
        pick(list, "nope.jar");
        // Cancel on the Unpack confirmation must leave no "nope" folder behind.
        Keys.press(shown("Unpack", list), "Cancel");
        list = (List) shown("c/sub/", list);
        assertFalse(new File(fs, "c/sub/nope").exists());
        pick(list, "bad.zip");
        Form form = (Form) shown("Unpack", list);
        Keys.press(form, "Ok");
        // Unpacking runs while the form stays shown, so its text is polled until the error
        // appears.
        for (int i = 0; i < 200 && !text(form).contains("Error!"); i++)
            Thread.sleep(50);
        assertTrue(text(form).contains("Error!"));
        Keys.press(form, "Ok");
        Keys.press(shown("c/sub/", form), "Cancel");
        shows(Main.menu);
    }

    /** Picks name in c/sub/, returns the text shown after the waiting screen, and goes back. */
    static String result(String name) throws Exception
    {
        List list = browse("c/sub/");
        pick(list, name);
        Form form = (Form) shown(name, list);
        // A form that first shows waiting text is replaced by a second form with the same title,
        // so that one is awaited and used instead.
        if (text(form).startsWith("Expect"))
            form = (Form) shown(name, form);
        Keys.press(form, "\u041ek");
        Keys.press(shown("c/sub/", form), "Cancel");
        shows(Main.menu);
        // The form object keeps its items after leaving the screen, so its text can still be read
        // here.
        return text(form);
    }

    @Test
    public void classFileIsDisassembled() throws Exception
    {
        byte[] data = Files.readAllBytes(Paths.get("target/classes/decompiler.class"));
        write("c/sub/decompiler.class", data);
        // Setting the static directly picks disassembly without going through the settings screen.
        Main.decompile = false;
        String s = result("decompiler.class");
        assertTrue(s, s.startsWith("public class decompiler extends java.lang.Object\n{\n    public static boolean process;\n"));
        for (String line : new String[] {"    public static java.lang.String start(java.lang.String, boolean, boolean)\n    {\n        0: iconst_1\n"
            + "        1: putstatic decompiler.process:Z\n", ": invokestatic decompiler.read:(Ljava/lang/String;)[B\n", ": ldc \"UTF-8\"\n",
            ": tableswitch 1: ", "        from to handler class\n        ", " java.lang.Exception\n    }\n"})
            assertTrue(line, s.contains(line));
        // Branch and switch targets are instruction offsets
        int targets = 0;
        // Splitting at each "{" line gives one piece per method, so offsets from one method never
        // vouch for targets in another.
        for (String method : s.split("\n    \\{\n"))
        {
            Set<String> offsets = new HashSet<>();
            // A leading newline lets the first instruction line match the pattern too.
            Matcher m = Pattern.compile("\n +(\\d+): ").matcher("\n" + method);
            while (m.find())
                offsets.add(m.group(1));
            // Targets follow if… or goto, a switch case such as "1: 42", or "default: ".
            m = Pattern.compile("(?:(?:if\\w*|goto) |\\d: |default: )(\\d+)").matcher(method);
            for (; m.find(); targets++)
                assertTrue(m.group(), offsets.contains(m.group(1)));
        }
        // More than 50 checked targets shows the check above actually ran over real branches.
        assertTrue(targets > 50);
        // Not a class file, and one cut short
        write("c/sub/text.class", "not a class".getBytes());
        // The first 200 bytes of a valid class cut the file off partway through.
        write("c/sub/cut.class", Arrays.copyOf(data, 200));
        assertEquals("Error! Disassemble is impossible.", result("text.class"));
        assertEquals("Error! Disassemble is impossible.", result("cut.class"));
    }

    @Test
    public void classFileIsDecompiled() throws Exception
    {
        write("c/sub/d.class", Files.readAllBytes(Paths.get("target/classes/decompiler.class")));
        Main.decompile = true;
        String s = result("d.class");
        for (String line : new String[] {"\n            catch(java.lang.Exception v4)\n", "\n        switch(decompiler.bytes[v1])\n",
            "\n        while(!(decompiler.starts[v0 - decompiler.base]));\n", "for(; ", ") continue;\n", " || ", " && "})
            assertTrue(line, s.contains(line));
    }

    @Test
    public void unplacedMethodIsListedAndNotAClassRefused() throws Exception
    {
        // Locked's synchronized block cannot be rebuilt, so its method is listed with commented
        // bytecode and the whole output starts with "Error!".
        write("c/sub/L.class", Files.readAllBytes(Paths.get("target/test-classes/Locked.class")));
        write("c/sub/t.class", new byte[9]);
        Main.decompile = true;
        String s = result("L.class");
        assertTrue(s, s.startsWith("Error!class Locked\n{\n    int n;\n    Locked()\n    {\n    }\n") && s.contains("// 3: monitorenter"));
        assertEquals("Error! Decomplie is impossible.", result("t.class"));
    }
}
