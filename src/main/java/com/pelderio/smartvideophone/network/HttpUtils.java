/*
 * Fetches a URL's body as one string using HttpURLConnection. It joins the lines with "\n" and
 * trims the result. A connect waits at most 8 s and a read at most 6 s. fetchText always decodes
 * as GBK, and fetchTextWithCharset decodes with the charset passed in. Both return an empty string
 * when the URL is malformed or an I/O error occurs. Both methods are static, so the lazy singleton
 * from getInstance is not needed to call them.
 */
package com.pelderio.smartvideophone.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 只用来连接网络获取信息 */
public final class HttpUtils {

   private static HttpUtils instance = null;

   public static synchronized HttpUtils getInstance() {
      if (instance == null) {
         instance = new HttpUtils();
      }
      return instance;
   }

   public static String fetchText(String url) {
      String text;
      try {
         // openConnection does not connect yet; the request is sent by getInputStream below, and
         // that call throws IOException on a connect failure or an HTTP error status.
         HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
         conn.setRequestProperty("contentType", "GBK");
         conn.setConnectTimeout(8000);
         conn.setReadTimeout(6000);
         InputStreamReader realReader = new InputStreamReader(conn.getInputStream(), "GBK");
         BufferedReader reader = new BufferedReader(realReader);
         text = "";
         while (true) {
            String line = reader.readLine();
            if (line == null) {
               realReader.close();
               conn.disconnect();
               break;
            }
            // readLine strips line endings of any kind, so the result always uses "\n". For
            // example, "a\r\nb\r\n" becomes "a\nb\n" and, after trim, "a\nb".
            text = text + line + "\n";
         }

         return text.trim();
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
      return "";
   }

    /** 读取网页并转化成字符串 */
    public static String fetchTextWithCharset(String url,String charset) {
      String text;
      try {
         // Same steps as fetchText, but with the caller's charset. An unsupported charset name
         // raises an IOException and yields "".
         HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
         conn.setRequestProperty("contentType", charset);
         conn.setConnectTimeout(8000);
         conn.setReadTimeout(6000);
         InputStreamReader realReader = new InputStreamReader(conn.getInputStream(), charset);
         BufferedReader reader = new BufferedReader(realReader);
         text = "";
         while (true) {
            String line = reader.readLine();
            if (line == null) {
               realReader.close();
               conn.disconnect();
               break;
            }
            text = text + line + "\n";
         }

         return text.trim();
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
      return "";
   }
}
