package mellevex.dotcom;

import mellevex.util.Helper;
import mellevex.util.MultipartRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Dotcom
{
    /**
     * Posts params as a multipart/form-data body to the page of the device.
     *
     * @param requestHeaders sent with the request when not null
     * @param responseHeaders receives the headers of the answer when not null
     * @return the body of the answer, or null (logged) when the call failed
     */
    public static String getMultipartHttpPage(String deviceId, String page, MultipartRequest params,
            Properties requestHeaders, Properties responseHeaders)
    {
        try {
            URL url = new URL(DotcomConfig.getDevice(deviceId).getUrl() + page);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", params.getContentType());
            if (requestHeaders != null) {
                for (String name : requestHeaders.stringPropertyNames()) {
                    con.setRequestProperty(name, requestHeaders.getProperty(name));
                }
            }
            try (OutputStream out = con.getOutputStream()) {
                params.writeMultipartBodyTo(out);
            }
            String body;
            try (InputStream in = con.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (responseHeaders != null) {
                for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        responseHeaders.setProperty(header.getKey(), String.join(",", header.getValue()));
                    }
                }
            }
            return body;
        } catch (Exception e) {
            Helper.ERRORLOG("Dotcom.getMultipartHttpPage", "Calling " + deviceId + page + ": " + Helper.throwable2String(e));
            return null;
        }
    }
}
