/*
 * Opens a local or remote file in another installed app with a view intent. `execute` derives a
 * MIME type from the path's extension using a fixed table, then asks the package manager whether
 * any activity can handle the intent. It starts the activity only if one can. Failures come back
 * as a JSON object with code, description and data fields built by `error`.
 */
package belmetra.bookmyne.plugins.fileopener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileOpener extends CordovaPlugin {

    /**
     * Keys are lowercase extensions and lookups are case-sensitive, so "PDF" finds no entry and
     * the file falls back to the wildcard type.
     */
    private static final Map<String, String> mimeTypes;
    static {
        Map<String, String> types = new HashMap<String, String>();

        // keep in alphabetical order
        types.put("avi", "video/*");
        types.put("azw", "application/vnd.amazon.ebook");
        types.put("chm", "application/vnd.ms-htmlhelp");
        types.put("djvu", "image/vnd.djvu");
        types.put("doc", "application/msword");
        types.put("docx", "application/msword");
        types.put("dtb", "application/x-dtbook+xml");
        types.put("epub", "application/epub+zip");
        types.put("fb2", "text/xml");
        types.put("gif", "image/gif");
        types.put("htm", "text/html");
        types.put("html", "text/html");
        types.put("jpg", "image/jpeg");
        types.put("jpeg", "image/jpeg");
        types.put("lit", "application/x-ms-reader");
        types.put("lrf", "application/x-sony-bbeb");
        types.put("lrx", "application/x-sony-bbeb");
        types.put("mobi", "application/x-mobipocket-ebook");
        types.put("mp4", "video/*");
        types.put("mpe", "video/*");
        types.put("mpg", "video/*");
        types.put("mpeg", "video/*");
        types.put("odf", "application/vnd.oasis.opendocument.formula");
        types.put("opf", "application/oebps-package+xml");
        types.put("pdb", "application/vnd.palm");
        types.put("pdf", "application/pdf");
        types.put("ppt", "application/vnd.ms-powerpoint");
        types.put("pptx", "application/vnd.ms-powerpoint");
        types.put("prc", "application/x-mobipocket-ebook");
        types.put("rtf", "application/rtf");
        types.put("rtx", "text/richtext");
        types.put("txt", "text/plain");
        types.put("wav", "audio/x-wav");
        types.put("xls", "application/vnd.ms-excel");
        types.put("xlsx", "application/vnd.ms-excel");
        types.put("xml", "application/atom+xml");
        types.put("xps", "application/vnd.ms-xpsdocument");

        //Unmodifiable so that no one can change the map of mime types
        mimeTypes = Collections.unmodifiableMap(types);
    }

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) {
        try {
            if (action.equals("openFile")) {
                // The pair's first element is the uppercased extension, used only as error data.
                // The second is the MIME type or null.
                Pair<String, String> mimePair = this.getMimeTypeMapping(args.getString(0));

                if (this.openFile(args.getString(0), mimePair.second)) {
                    // On success the original argument array is echoed back as the result.
                    callbackContext.success(args);
                } else {
                    // When no app can handle the file, the error carries the extension (for
                    // example "PDF") in its data field. The description is null, and
                    // `JSONObject.put` with null leaves that key out.
                    this.error("Error.StartIntent", null, mimePair.first, callbackContext);
                }
                return true;
            }
            return false;
        } catch (JSONException e) {
            this.error("Error.JSONException", "", null, callbackContext);
        } catch (IOException e) {
            this.error("Error.IOException", "Error opening file.", null, callbackContext);
        }
        return true;
    }

    /**
     * Get the mime type mapping based on the file extension.
     * @param fileUri
     * @return a Pair object with the file extension and associated mime type.
     */
    private Pair<String, String> getMimeTypeMapping(String fileUri) {
        // Splits on every dot and scans from the last part backwards, never testing part 0, and
        // takes the first part found in the table. Example: "book.epub.tmp" gives [book, epub,
        // tmp]; "tmp" misses and "epub" hits, giving ("EPUB", "application/epub+zip").
        String[] urlParts = fileUri.split("\\.");
        Pair<String, String> typePair = null;
        if (urlParts.length > 1) {
            String type = null;
            int i = urlParts.length - 1;
            while (i > 0 && typePair == null) {
                type = mimeTypes.get(urlParts[i]);
                if (type != null) {
                    typePair = new Pair<String, String>(urlParts[i].toUpperCase(), type);
                }
                i--;
            }
        }

        // Fallback example: "notes.abc" gives ("ABC", null). A path with no dot gives the whole
        // path uppercased with a null type.
        if (typePair == null){
            // Unable to match a mime type by file extension, return the extension in capital letters and null
            typePair = new Pair<String, String>(urlParts[urlParts.length - 1].toUpperCase(), null);
        }

        return typePair;
    }

    /**
     * Open the file using the specified mime type
     * @param fileName
     * @param type
     * @return true if the file was successfully opened
     * @throws IOException
     */
    private boolean openFile(String fileName, String type) throws IOException {
        Uri path = Uri.parse(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (type != null) {
            intent.setDataAndType(path, type);
        } else {
            intent.setDataAndType(path, "*/*");
        }

        PackageManager manager = this.cordova.getActivity().getPackageManager();
        // Checking for a matching activity first lets the caller report a handled error instead of
        // `startActivity` failing when no app can open the intent.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);

        if (infos.size() > 0) {
            cordova.getActivity().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Provide a standardised error structure.
     * @param errorCode
     * @param description
     * @param debug
     * @param callback
     */
    private void error(String errorCode, String description, Object debug, CallbackContext callback){
        try{
            JSONObject errorMessage = new JSONObject();
            errorMessage.put("code", errorCode);
            errorMessage.put("description", description);
            errorMessage.put("data", debug);
            callback.error(errorMessage);
        }
        catch (Exception e){
            callback.error("code: " + errorCode + " description: " + description + " data: " + debug);
        }
    }

}
