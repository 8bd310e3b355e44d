import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the committed R.java into res/values/public.xml for aapt(1), so that aapt gives every resource
 * the id that R.java already has. Also declares each R.id entry as an <item type="id">, because aapt
 * checks public.xml before it has collected the @+id/... of the layouts.
 *
 *   java tools/GenPublicXml.java path/to/R.java path/to/values/public.xml
 */
public class GenPublicXml {
    public static void main(String[] args) throws IOException {
        String src = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        StringBuilder ids = new StringBuilder();
        StringBuilder pub = new StringBuilder();
        int count = 0;
        Matcher cls = Pattern.compile("public static final class (\\w+)\\s*\\{(.*?)\\n\\s*\\}", Pattern.DOTALL).matcher(src);
        while (cls.find()) {
            String type = cls.group(1);
            if (type.equals("styleable")) continue; // attribute indices, not resource ids
            Matcher f = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;").matcher(cls.group(2));
            while (f.find()) {
                if (type.equals("id")) {
                    ids.append("    <item type=\"id\" name=\"").append(f.group(1)).append("\" />\n");
                }
                pub.append("    <public type=\"").append(type).append("\" name=\"").append(f.group(1))
                   .append("\" id=\"").append(f.group(2).toLowerCase()).append("\" />\n");
                count++;
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- GENERATED from " + Paths.get(args[0]).getFileName() + " by tools/GenPublicXml.java: do not edit. -->\n"
                + "<resources>\n" + ids + pub + "</resources>\n";
        Path out = Paths.get(args[1]);
        Files.createDirectories(out.toAbsolutePath().getParent());
        Files.write(out, xml.getBytes(StandardCharsets.UTF_8));
        System.out.println("GenPublicXml: " + count + " ids -> " + out);
    }
}
