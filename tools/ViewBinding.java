// Makes the view-binding classes (br.com.dradelin.databinding) from the layouts, as Android's view
// binding does: a class per layout, a field per view with an id (camelCase, typed by its tag),
// getRoot(), inflate(inflater), inflate(inflater, parent, attach) and bind(view).
// Run by the build: java tools/ViewBinding.java <res/layout dir> <output source dir>
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewBinding {
    /**
     * Namespace URI of the android: prefix; getAttributeNS needs it to read android:id.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[1], "br/com/dradelin/databinding");
        Files.createDirectories(out);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getAttributeNS would not match android:id, and no fields
        // would be generated.
        factory.setNamespaceAware(true);
        for (Path file : Files.newDirectoryStream(Path.of(args[0]), "*.xml")) {
            String layout = file.getFileName().toString().replace(".xml", "");
            Element root = factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
            // For example, layout activity_main gives class ActivityMainBinding.
            String name = camel(layout, true) + "Binding";
            String rootType = type(root);
            List<String[]> fields = new ArrayList<>();   // type, field, id
            // All elements in document order, the root included, so a root with an id also gets a
            // field.
            NodeList all = root.getOwnerDocument().getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                // Turns "@+id/btn_update" or "@id/btn_update" into btn_update. An element with no
                // android:id gives an empty string and is skipped.
                String id = e.getAttributeNS(ANDROID, "id").replaceFirst("^@\\+?id/", "");
                if (!id.isEmpty()) fields.add(new String[] {type(e), camel(id, false), id});
            }
            StringBuilder s = new StringBuilder("package br.com.dradelin.databinding;\n\n")
                .append("import android.view.LayoutInflater;\nimport android.view.View;\n")
                .append("import android.view.ViewGroup;\nimport br.com.dradelin.R;\n\n")
                .append("/** Made by tools/ViewBinding.java from layout/").append(layout).append(".xml. */\n")
                .append("public final class ").append(name).append(" {\n")
                .append("    private final ").append(rootType).append(" rootView;\n");
            for (String[] f : fields) s.append("    public final ").append(f[0]).append(' ').append(f[1]).append(";\n");
            s.append("\n    private ").append(name).append("(View rootView) {\n")
                .append("        this.rootView = (").append(rootType).append(") rootView;\n");
            // Every id'd view is required. A layout missing one at runtime throws a
            // NullPointerException naming that id when bound.
            for (String[] f : fields) {
                s.append("        this.").append(f[1]).append(" = rootView.findViewById(R.id.").append(f[2]).append(");\n")
                    .append("        if (").append(f[1]).append(" == null) throw new NullPointerException(\"Missing required view with ID: ")
                    .append(f[2]).append("\");\n");
            }
            // Inflates with attach false and then adds the view by hand, so the parent's layout
            // params still apply while bind() always gets the layout's own root.
            s.append("    }\n\n    public ").append(rootType).append(" getRoot() { return rootView; }\n\n")
                .append("    public static ").append(name).append(" inflate(LayoutInflater inflater) {\n")
                .append("        return inflate(inflater, null, false);\n    }\n\n")
                .append("    public static ").append(name)
                .append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                .append("        View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n")
                .append("        if (attachToParent) parent.addView(root);\n        return bind(root);\n    }\n\n")
                .append("    public static ").append(name).append(" bind(View rootView) { return new ")
                .append(name).append("(rootView); }\n}\n");
            Files.writeString(out.resolve(name + ".java"), s);
        }
    }

    /**
     * Maps a layout tag to a class name. A dotted tag is kept as written, <view> uses its class
     * attribute, and bare names go to android.view, android.webkit or android.widget, so TextView
     * becomes android.widget.TextView.
     */
    static String type(Element e) {
        String tag = e.getTagName();
        if (tag.equals("view")) tag = e.getAttribute("class");
        if (tag.contains(".")) return tag;
        if (tag.equals("View") || tag.equals("ViewStub") || tag.equals("SurfaceView") || tag.equals("TextureView")) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit." + tag;
        return "android.widget." + tag;
    }

    /**
     * Splits on underscores and drops empty parts. The first part is kept as written unless upper
     * is set, and the others get only their first letter capitalised: tv_download_status gives
     * tvDownloadStatus.
     */
    static String camel(String snake, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : snake.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }
}
