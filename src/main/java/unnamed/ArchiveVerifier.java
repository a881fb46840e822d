/*
 * Verifies a signed archive and unpacks it. The archive file is read as text to cut out the
 * valrito-archive XML block, and ArchiveHeader parses its file list and Base64 signature from that
 * block. The signature is checked over the exact archive-data text; when it is valid, the document
 * element becomes the ArchiveInfo. Bit 1 of verifyState records a good signature and bit 2 records
 * a zip whose entry names and CRCs match the header list, so the constructor's verifySignature
 * must succeed before extractTo or getArchiveInfo will work. extractTo checks contents once, then
 * normalizes the target directory and writes every entry, refusing any entry whose path resolves
 * outside it.
 */
package unnamed;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ArchiveVerifier {

    public Context context;
    public File archiveFile;
    /**
     * Opened lazily by the first extractTo call that runs the content check, and reused
     * afterwards.
     */
    public ZipFile zipFile;
    public ArchiveHeader header;
    /**
     * After verifySignature this holds only the text from the opening valrito-archive tag through
     * its closing tag, and extractDocument searches this trimmed text.
     */
    public String xmlText;
    public ArchiveInfo archiveInfo;
    /**
     * Bit flags: 1 is set once the signature verifies and 2 once the zip entries match the header
     * list; each step skips its work when its bit is already set.
     */
    public int verifyState;

    public ArchiveVerifier(Context context, String archivePath) throws ArchiveException
    {
        this.context = context;
        archiveFile = new File(archivePath);
        try {
            // Any failure is logged and rethrown as an ArchiveException with the same message,
            // including the ArchiveException that verifySignature throws itself. A signature that
            // simply fails to verify throws nothing here; it only leaves bit 1 clear, so later
            // calls throw.
            verifySignature();
        } catch (Exception e)
        {
            Log.e(ArchiveVerifier.class.getName(), e.getMessage(), e);
            throw new ArchiveException(e.getMessage());
        }
    }

    public static class ArchiveHeader
    {
        public Vector<FileEntry> files = new Vector<FileEntry>();
        public byte[] signature;

        /**
         * Registers android.sax listeners for valrito-archive/signature and
         * valrito-archive/archive-data/files/file, then runs one SAX pass. File elements are
         * appended in document order. The signature is decoded when its element's text ends, so a
         * missing signature element leaves the field null.
         */
        public static ArchiveHeader parse(final String xml) throws SAXException
        {
            final ArchiveHeader header = new ArchiveHeader();

            final RootElement root = new RootElement("valrito-archive");
            Element f = root.getChild("archive-data").getChild("files").getChild("file");
            Element s = root.getChild("signature");

            s.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    header.signature = Base64.decode(body, Base64.DEFAULT);
                }
            });

            f.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    header.files.add(new FileEntry(attributes.getValue("name"),
                            attributes.getValue("crc")));
                }
            });
            Xml.parse(xml, root.getContentHandler());

            return header;
        }
    }

    public final void verifySignature() throws ArchiveException
    {
        if ((verifyState & 1) > 0)
            return;
        try
        {
            xmlText = FileUtils.readText(archiveFile);
            // If a tag is absent, indexOf gives -1 and the following substring throws, which the
            // catch turns into the generic failure.
            int index = xmlText.indexOf(makeTag("valrito-archive", true));
            int end = xmlText.indexOf(makeTag("valrito-archive", false), index);
            // Moves end past the closing tag so the substring includes it; for
            // "</valrito-archive>", end grows by 18.
            end += makeTag("valrito-archive", false).length();
            xmlText = xmlText.substring(index, end);

            header = ArchiveHeader.parse(xmlText);

            byte[] s = header.signature;

            // The signed bytes are the archive-data element's raw text exactly as it appears in
            // the file, from its opening tag through its closing tag, so any whitespace change
            // inside it breaks verification.
            index = xmlText.indexOf(makeTag("archive-data", true));
            end = xmlText.indexOf(makeTag("archive-data", false), index);
            end += makeTag("archive-data", false).length();

            String data = xmlText.substring(index, end);

            Signature signature = SignatureUtils.getVerifier(context);
            // getBytes uses the platform default charset, so these bytes match the signed ones
            // only if that charset encodes the text the same way.
            signature.update(data.getBytes());
            if (signature.verify(s))
            {
                // Only a verified signature gets the document parsed and bit 1 set; otherwise
                // archiveInfo keeps its previous value.
                String content = extractDocument();
                archiveInfo = new ArchiveDocumentInfo(content);
                verifyState |= 1;
            }
        } catch (Exception e)
        {
            Log.e(ArchiveVerifier.class.getName(), e.getMessage(), e);
            throw new ArchiveException("signature verification fail!");
        }
    }

    @SneakyThrows
    public void extractTo(String dir)
    {
        // The content check runs once per instance, and later calls go straight to writing.
        if ((verifyState & 1) == 0)
            throw new ArchiveException("signature verification fail!");
        if ((verifyState & 2) <= 0) {

            if (zipFile == null)
                zipFile = new ZipFile(archiveFile);

            // s1 is the expected set from the header and s2 the actual set read from the zip; both
            // are sets, so duplicate entries collapse into one.
            HashSet<FileEntry> s2 = new HashSet<FileEntry>(header.files.size());
            HashSet<FileEntry> s1 = new HashSet<FileEntry>(header.files);

            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements())
            {
                ZipEntry entry = en.nextElement();
                String path = entry.getName();
                // With "/" as the separator this is "image/".
                String imageFolder = MessageBuilder.newBuilderOf("image").append(File.separator).toString();
                // entries under the image folder are not verified
                boolean inImageFolder = false;
                if (path != null && imageFolder != null) {
                    int length = imageFolder.length();
                    int last = path.length() - length;
                    // Searches for the folder text at every offset, ignoring case, so it matches
                    // anywhere in the path. For "res/IMAGE/a.png" (15 chars) against "image/" (6
                    // chars), offsets 0 to 9 are tried and the match is at 4.
                    for (int i = 0; i <= last; i++) {
                        if (path.regionMatches(true, i, imageFolder, 0, length)) {
                            inImageFolder = true;
                            break;
                        }
                    }
                }
                if (!inImageFolder)
                    s2.add(new FileEntry(entry.getName(), Long.toString(entry.getCrc(), 16)));
            }

            // Containment both ways means the sets are equal, so an extra zip entry and a missing
            // listed file both fail.
            if (!s1.containsAll(s2) || !s2.containsAll(s1)) {
                throw new ArchiveException("content verification fial!");
            }
            verifyState |= 2;
        }

        if (dir.length() == 0) {
            dir = ".";
        } else {
            // simplify the target path, resolving "." and ".." components
            ArrayList<String> list = new ArrayList<String>();
            // Empty parts from "//" or a trailing "/" are dropped. A "." part is skipped, and ".."
            // removes the previous part or is kept when there is nothing to remove: "a/./b/../c"
            // gives [a, c] and "../x" keeps [.., x].
            for (String current : Splitter.on('/').omitEmptyStrings().split(dir))
            {
                if (current.equals(".")) {
                    continue;
                }
                if (current.equals("..")) {
                    if (list.size() > 0 && !list.get(list.size() - 1).equals(".."))
                        list.remove(list.size() - 1);
                    else
                        list.add("..");
                } else
                    list.add(current);
            }

            {
                String path = Joiner.on('/').join(list);

                // An absolute input keeps its leading "/", and an absolute path that normalizes to
                // nothing becomes "/".
                if (dir.charAt(0) == '/')
                {
                    if (path.length() != 0)
                        path = "/".concat(path);
                    else
                        path = new String("/");

                }
                // Leading "/.." parts are dropped because nothing lies above the root: "/../../x"
                // becomes "/../x" and then "/x".
                while (path.startsWith("/../"))
                    path = path.substring(3);
                if (path.equals("/.."))
                    path = "/";

                // A relative path that normalizes to nothing, such as "a/..", means the current
                // directory.
                if ("".equals(path))
                    dir = ".";
                else
                    dir = path;
            }
        }

            // zipFile is non-null here, opened either by this call or by the earlier call that set
            // bit 2.
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements())
            {
                ZipEntry entry = en.nextElement();
                File outFile = new File(MessageBuilder.newBuilderOf(dir).append(File.separator).append(entry.getName()).toString());
                // Canonical paths resolve ".." parts, so an entry named "../x" under "out"
                // resolves outside "out" and fails the prefix check. The trailing separator in the
                // prefix stops "out2/x" from passing as inside "out". Entries written before a
                // rejected one stay on disk.
                String basePath = new File(dir).getCanonicalPath();
                String outPath = outFile.getCanonicalPath();
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                if (!outPath.equals(basePath) && !outPath.startsWith(basePrefix)) {
                    throw new ArchiveException("invalid entry name: " + entry.getName());
                }

                if (entry.isDirectory())
                {
                    outFile.mkdirs();
                } else
                {
                    InputStream zi = zipFile.getInputStream(entry);
                    // The sink truncates any existing file and copies the whole entry stream into
                    // it.
                    Files.asByteSink(outFile).writeFrom(zi);
                    zi.close();
                }
            }
       }

    /**
     * The metadata of the archive's document; only a verified archive gives it.
     */
    public ArchiveInfo getArchiveInfo() throws ArchiveException
    {
        if ((verifyState & 1) == 0)
            throw new ArchiveException("signature verification fail!");
        return archiveInfo;
    }

    public String extractDocument()
    {
        // With no opening tag, index is -1, so the substring throws and the method returns an
        // empty string.
        int index = xmlText.indexOf(makeTag("document", true));
        int end = xmlText.indexOf(makeTag("document", false), index);
        end += makeTag("document", false).length();
        try
        {
            return xmlText.substring(index, end);
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public final String makeTag(String name, boolean open)
    {
        // the opening tag is left unclosed so that tags with attributes still match
        if (open)
            return MessageBuilder.concat("<", name);
        return MessageBuilder.wrap("</", name, ">");
    }

    /**
     * Identifies a file by its name and CRC text, both compared ignoring case. hashCode lowercases
     * both parts so equal entries hash alike: ("A.txt", "1F") and ("a.TXT", "1f") are equal.
     */
    public static class FileEntry
    {
        public final String name;
        public final String crc;

        public FileEntry(String name, String crc)
        {
            this.name = name;
            this.crc = crc;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof FileEntry)
            {
                FileEntry fe = (FileEntry) obj;
                return (this.name.equalsIgnoreCase(fe.name) && this.crc.equalsIgnoreCase(fe.crc));
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return (name.toLowerCase() + crc.toLowerCase()).hashCode();
        }
    }
}
