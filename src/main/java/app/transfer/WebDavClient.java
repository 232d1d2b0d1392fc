/*
 * Talks to a WebDAV server over OkHttp: it checks a connection, creates remote folders, uploads a
 * file with progress and pause, checks whether a remote copy matches the local file's size, and
 * lists public files as thumbnail entries. Every request gets Basic credentials from
 * addAuthHeader, each public method builds its own client with its own timeouts, and responses are
 * closed in finally blocks. uploadFile calls createFolder on the target's parent before its PUT,
 * and createFolder falls back to createDirectories when MKCOL returns 409. Login failures raise
 * BackupError code 10, other server failures code 9, a pause PauseException code 7.
 */
package app.transfer;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Pair;
import kotlin.Unit;

import okhttp3.internal.Util;

import kotlin.io.CloseableKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import timber.log.Timber;

import error.BackupError;
import app.exception.PauseException;

import app.file.FileUtils;
import app.file.FilePathUtils;

import app.netdisk.AppContext;

import com.cytano.gallery.preview.R;

public final class WebDavClient {
   public static final WebDavClient INSTANCE = new WebDavClient();

   private WebDavClient() {
   }

   /**
    * Sends a Depth 1 PROPFIND for addr + path asking for content type, length and last-modified;
    * the caller owns the returned response and must close it, and a successful code is taken to
    * mean the path exists.
    */
   private final Response sendPropfind(String addr, String path, String username, String password, OkHttpClient client) throws IOException {
      String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
      RequestBody requestBody = RequestBody.create(xml, MediaType.get("application/xml"));
      Request request = addAuthHeader(new Request.Builder()
              .url(addr + path)
              .addHeader("Depth", "1")
              .method("PROPFIND", requestBody), username, password)
              .addHeader("Content-Type", "application/xml")
              .build();
      Call call = client.newCall(request);
      return call.execute();
   }

   /**
    * Only builds the MKCOL request with no body; the caller executes it and closes the response.
    */
   private final Request createMkcolRequest(String addr, String path, String username, String password) {
      return addAuthHeader(new Request.Builder().url(addr + path).method("MKCOL", null), username, password).build();
   }

   /**
    * Creates a path one level at a time. Blank segments are dropped, so "/a//b/" becomes a and b,
    * and the probed prefixes are "/a" then "/a/b". A prefix gets a MKCOL only when its PROPFIND is
    * not successful; any other failure stops the walk with a BackupError, leaving deeper folders
    * uncreated.
    */
   private final void createDirectories(String path, String addr, String username, String password, OkHttpClient client) throws IOException {
      Iterable segments = StringsKt.split(path, new String[]{"/"}, false, 0);
      List<String> parts = new ArrayList<>();

      for (Object segment : segments) {
         String it = (String) segment;
         if (!StringsKt.isBlank(it)) {
            parts.add(it);
         }
      }

      String currentPath = "";

      for (String part : parts) {
         if (!Intrinsics.areEqual(part, "")) {
            currentPath = currentPath + "/" + part;
            Response response = this.sendPropfind(addr, currentPath, username, password, client);
            // Records the thrown exception so closeFinally can close the probe response without
            // hiding that exception.
            Throwable error = null;

            try {
               if (!response.isSuccessful()) {
                  Call mkcol = client.newCall(this.createMkcolRequest(addr, currentPath, username, password));
                  try (Response mkcolResponse = mkcol.execute()) {
                     // 405: the folder already exists
                     if (mkcolResponse.code() == 405) {
                        // The try-with-resources and the outer finally still close both responses
                        // before the next segment is probed.
                        continue;
                     }

                     // 401 is reported with the same login error code 10 that the other methods
                     // use.
                     if (mkcolResponse.code() == 401)
                        throw new BackupError(10, "登陆失败");

                     if (!mkcolResponse.isSuccessful()) {
                        int code = mkcolResponse.code();
                        ResponseBody body = mkcolResponse.body();
                        Intrinsics.checkNotNull(body);
                        // The message carries the full URL, the status code and the server's body
                        // text; the body is read only on this failure path.
                        throw new BackupError(9, "创建文件夹失败:" + addr + currentPath + ", 响应码(" + code + "),响应内容:" + body.string());
                     }
                  }
               }
            } catch (Throwable e) {
               error = e;
               throw e;
            } finally {
               CloseableKt.closeFinally(response, error);
            }
         }
      }

   }

   /**
    * Never throws for network errors: it reports the outcome as a success flag plus a localized
    * message, empty on success. All three timeouts use timeoutMillis, and infiniteDepth picks the
    * Depth header.
    */
   public final Pair<Boolean, String> checkConnection(String addr, String username, String password, long timeoutMillis, boolean infiniteDepth) {
      Intrinsics.checkNotNullParameter(addr, "addr");
      Intrinsics.checkNotNullParameter(username, "username");
      Intrinsics.checkNotNullParameter(password, "password");
      Response response = null;

      try {
         TimeUnit unit = TimeUnit.MILLISECONDS;
         OkHttpClient httpClient = (new OkHttpClient().newBuilder()).connectTimeout(timeoutMillis, unit).readTimeout(timeoutMillis, unit).writeTimeout(timeoutMillis, unit).build();
         String xmlMsg = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
         RequestBody requestBody = RequestBody.create(xmlMsg, MediaType.get("application/xml"));
         // The URL is applied here, so an address OkHttp rejects throws inside the try and ends as
         // the generic connection_failed result.
         Request.Builder builder = addAuthHeader(new Request.Builder().url(String.valueOf(addr)).method("PROPFIND", requestBody), username, password).addHeader("Content-Type", "application/xml");
         if (infiniteDepth) {
            builder.addHeader("Depth", "infinity");
         } else {
            builder.addHeader("Depth", "1");
         }
         response = httpClient.newCall(builder.build()).execute();

         if (response.isSuccessful()) {
            ResponseBody body = response.body();
            Intrinsics.checkNotNull(body);
            // a WebDAV server answers PROPFIND with an XML multistatus document
            if (!StringsKt.startsWith(body.string(), "<?xml", false)) {
               return new Pair<>(Boolean.FALSE, " " + AppContext.instance.getContext().getString(R.string.connection_failed));
            }
            return new Pair<>(Boolean.TRUE, "");
         }

         if (response.code() == 401) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.instance.getContext().getString(R.string.login_failed));
         }

         String message = AppContext.instance.getContext().getString(R.string.request_failed);
         int code = response.code();
         ResponseBody body = response.body();
         // A missing body is concatenated as the text null, e.g. the request_failed text followed
         // by ":  404, null".
         return new Pair<>(Boolean.FALSE, message + ":  " + code + ", " + (body != null ? body.string() : null));
      } catch (Exception e) {
         // SocketTimeoutException, ConnectException and UnknownHostException do not extend one
         // another, so the order of these checks does not change the result.
         if (e instanceof SocketTimeoutException) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.instance.getContext().getString(R.string.connect_timeout));
         }
         if (e instanceof ConnectException) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.instance.getContext().getString(R.string.connection_refused));
         }
         if (e instanceof UnknownHostException) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.instance.getContext().getString(R.string.unknown_host));
         }
         return new Pair<>(Boolean.FALSE, "  " + AppContext.instance.getContext().getString(R.string.connection_failed));
      } finally {
         if (response != null) {
            Util.closeQuietly(response);
         }
      }
   }

   /**
    * Ensures a remote folder exists with 10-second timeouts: a successful PROPFIND returns at
    * once, otherwise a single MKCOL is tried for the whole path.
    */
   public final void createFolder(String addr, String username, String password, String path) throws IOException {
      Intrinsics.checkNotNullParameter(addr, "addr");
      Intrinsics.checkNotNullParameter(username, "username");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(path, "path");
      Response response = null;

      try {
         OkHttpClient httpClient = (new OkHttpClient().newBuilder()).connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).build();
         response = sendPropfind(addr, path, username, password, httpClient);
         if (response.isSuccessful()) {
            return;
         }

         // A 401 on the probe ends the call before any MKCOL is sent.
         if (response.code() == 401)
            throw new BackupError(10, "登陆失败");

         Call mkolc = httpClient.newCall(this.createMkcolRequest(addr, path, username, password));
         try (Response mkcolResponse = mkolc.execute()) {
            if (mkcolResponse.isSuccessful())
               return;

            // 409: a parent folder is missing, so the path is created segment by segment
            if (mkcolResponse.code() != 409) {
               int code = mkcolResponse.code();
               ResponseBody body = mkcolResponse.body();
               Intrinsics.checkNotNull(body);
               throw new BackupError(9, "创建文件夹失败:" + addr + path + ", 响应码(" + code + "),响应内容:" + body.string());
            }
         }

         // Only reached after a 409; the walk probes and creates each prefix, so parts that
         // already exist are skipped.
         this.createDirectories(path, addr, username, password, httpClient);
      } finally {
         if (response != null) {
            Util.closeQuietly(response);
         }
      }

   }

   /**
    * Adds a UTF-8 Basic Authorization header and returns the same builder for chaining; since
    * addHeader is used, calling it twice on one builder would send two such headers.
    */
   public final Request.Builder addAuthHeader(Request.Builder builder, String username, String password) {
      Intrinsics.checkNotNullParameter(builder, "<this>");
      Intrinsics.checkNotNullParameter(username, "username");
      Intrinsics.checkNotNullParameter(password, "password");
      builder.addHeader("Authorization", Credentials.basic(username, password, StandardCharsets.UTF_8));
      return builder;
   }

   /**
    * Maps the local file to a remote path, makes sure its remote parent folder exists, then PUTs
    * the file with progress reporting. Example: with external storage root S and root folder R, a
    * public file S/DCIM/a.jpg goes to /R/public/DCIM/a.jpg after /R/public/DCIM is created. Files
    * outside public storage go under /R/privacy, relative to the app's external "/privacy" folder.
    */
   public final void uploadFile(String addr, String username, String password, String filePath, Function0<Boolean> checkPause, Function2<? super Integer, ? super Integer, Unit> updateProgrss, Function0<Unit> downloadSuccess) throws IOException {
      Intrinsics.checkNotNullParameter(addr, "addr");
      Intrinsics.checkNotNullParameter(username, "username");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(filePath, "filePath");
      Intrinsics.checkNotNullParameter(checkPause, "checkPause");
      Intrinsics.checkNotNullParameter(updateProgrss, "updateProgrss");
      Intrinsics.checkNotNullParameter(downloadSuccess, "downloadSuccess");
      // These two holders are shared with UploadProgressListener: resp lets the listener close the
      // response, and pause records that it did so for a pause.
      ObjectRef resp = new ObjectRef();
      BooleanRef pause = new BooleanRef();

      RequestBody body = RequestBody.create(new File(filePath), MediaType.get("application/stream"));

      FilePathUtils filePathUtils = FilePathUtils.INSTANCE;
      AppContext appContext = AppContext.instance;
      String pt;
      if (filePathUtils.isPublicFile(appContext.getContext(), filePath)) {
         String absolutePath = Environment.getExternalStoragePublicDirectory("/").getAbsolutePath();
         Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
         pt = "/慢图浏览/public" + StringsKt.replaceFirst(filePath, absolutePath, "", false);
      } else {
         File file = appContext.getContext().getExternalFilesDir("/privacy");
         String privacyPath = file != null ? file.getAbsolutePath() : null;
         pt = "/慢图浏览/privacy" + StringsKt.replaceFirst(filePath, privacyPath == null ? "" : privacyPath, "", false);
      }
      // A leading slash is ensured before taking the parent path; a folder error from createFolder
      // propagates before any upload starts.
      this.createFolder(addr, username, password, filePathUtils.getParentPath(StringsKt.startsWith(pt, "/", false) ? pt : "/" + pt));
      UploadProgressListener progressListener = new UploadProgressListener(checkPause, pause, resp, updateProgrss);

      Request.Builder builder = addAuthHeader(new Request.Builder().url(addr + pt).addHeader("Depth", "1"), username, password).put(body);
      Request request = ProgressKt.withProgressListener(builder, progressListener).build();

      // This client adds ProgressInterceptor, and the request was built through
      // withProgressListener with the listener above.
      OkHttpClient client = (new OkHttpClient.Builder()).addInterceptor(ProgressInterceptor.INSTANCE).connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).build();
      Call call = client.newCall(request);

      try {
         Response response = call.execute();
         resp.element = response;

         if (!response.isSuccessful()) {
            // A non-2xx answer is turned into BackupError 9 carrying the status code.
            throw new BackupError(9, "上传失败:" + ((Response) resp.element).code());
         }

         // Runs only after a 2xx response to the PUT.
         downloadSuccess.invoke();
      } catch (Exception ex) {
         if (!(ex instanceof SocketException)) {
            // Any exception that is not a SocketException is rethrown unchanged.
            throw ex;
         }
         // the connection is closed on purpose when the upload is paused
         if (!pause.element && !checkPause.invoke()) {
            throw ex;
         }

         // A SocketException that coincides with a pause is reported as PauseException code 7.
         throw new PauseException(7, "上传任务暂停执行");
      } finally {
         // The response is read from the shared holder so the same object the listener may close
         // is closed here, once a response exists.
         Response response = (Response) resp.element;
         if (response != null) {
            Util.closeQuietly(response);
         }

      }
   }

   /**
    * Treats a file as already uploaded only when a PROPFIND answers 2xx, the body parses into at
    * least one entry, and the first entry's length equals the local file's length. Example: a
    * local file of 1024 bytes against a first entry of 1000 gives false, as does any non-2xx
    * answer other than 401. Network IOExceptions propagate to the caller.
    */
   public final boolean fileExists(String addr, String username, String password, String path) throws IOException {
      Intrinsics.checkNotNullParameter(addr, "addr");
      Intrinsics.checkNotNullParameter(username, "username");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(path, "path");
      Response response = null;

      try {
         // The remote path comes from FileUtils.toRemotePath, while the local length below is
         // still read from the original path.
         String remotePath = FileUtils.INSTANCE.toRemotePath(path);
         OkHttpClient httpClient = (new OkHttpClient().newBuilder()).connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).build();
         String xmlMsg = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
         RequestBody requestBody = RequestBody.create(xmlMsg, MediaType.get("application/xml"));
         Request request = addAuthHeader(new Request.Builder().url(addr + remotePath).method("PROPFIND", requestBody), username, password).addHeader("Content-Type", "application/xml").build();
         Call call = httpClient.newCall(request);
         response = call.execute();
         // 401 throws here instead of returning false, so bad credentials are not mistaken for a
         // missing file.
         if (response.code() == 401)
            throw new BackupError(10, "登陆失败");

         if (response.isSuccessful()) {
            if (response.body() != null) {
               MultiStatusParser parser = new MultiStatusParser();

               try {
                  ResponseBody body = response.body();
                  Intrinsics.checkNotNull(body);
                  parser.parse(body.byteStream());
               } catch (Exception e) {
                  Timber.tag("isExist").e("查询文件解析xml失败:" + Log.getStackTraceString(e));
                  // An unparsable body is logged and counted as not existing.
                  return false;
               }

               if (parser.entries.size() != 0) {
                  DavResource ds = (DavResource) parser.entries.get(0);
                  // File.length() gives 0 for a missing local file, so a missing local file can
                  // still match a remote entry of length 0.
                  return new File(path).length() == ds.getLength();
               }
            }
         }

         return false;
      } finally {
         if (response != null) {
            Util.closeQuietly(response);
         }

      }
   }


   /**
    * Lists the direct children of addr + path with short timeouts (3 s connect, 2 s read, 1 s
    * write), keeps entries with a positive length and rewrites each through ItemMapper to its
    * thumbnail URL, name and parent path.
    */
   public final List<DavResource> listPublicFiles(String addr, String username, String password, String path) throws IOException {
      Intrinsics.checkNotNullParameter(addr, "addr");
      Intrinsics.checkNotNullParameter(username, "username");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(path, "path");

      // Parsed so that ItemMapper can strip the address's own path from each href.
      Uri uri = Uri.parse(addr);
      OkHttpClient httpClient = (new OkHttpClient().newBuilder()).connectTimeout(3L, TimeUnit.SECONDS).readTimeout(2L, TimeUnit.SECONDS).writeTimeout(1L, TimeUnit.SECONDS).build();

      String xmlMsg = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
      RequestBody requestBody = RequestBody.create(xmlMsg, MediaType.get("application/xml"));
      Request request = addAuthHeader(new Request.Builder().url(addr + path).method("PROPFIND", requestBody), username, password).addHeader("Content-Type", "application/xml").addHeader("Depth", "1").build();
      Response response = null;

      try {
         response = httpClient.newCall(request).execute();
         if (!response.isSuccessful()) {
            // Failed responses are logged with their body before the 401 check, so a login failure
            // is logged too; the body is consumed only on this failure path.
            Timber.Tree tree = Timber.tag("文件上传");
            ResponseBody errorBody = response.body();
            tree.d("获取所有的public文件失败: " + (errorBody != null ? errorBody.string() : null) + ",响应码: " + response.code());
         }

         // Login failure is the only server error that throws; any other non-2xx answer yields an
         // empty list.
         if (response.code() == 401) {
            throw new BackupError(10, "登陆失败");
         }

         if (response.isSuccessful()) {
            List<DavResource> d = null;
            ResponseBody body = response.body();
            if (body != null) {
               MultiStatusParser parser = new MultiStatusParser();

               try {
                  parser.parse(body.byteStream());
               } catch (Exception exx) {
                  Timber.tag("listallFilePublicFile").e("解析webdav 失败" + Log.getStackTraceString(exx));
                  // A listing that cannot be parsed gives an empty list instead of an exception.
                  return new ArrayList<>();
               }

               Stream stream = parser.entries.stream();
               Function1<DavResource, Boolean> sizeFilter = PositiveSizeFilter.INSTANCE;
               Stream filtered = stream.filter(o -> sizeFilter.invoke((DavResource) o));
               Function1<DavResource, DavResource> mapper = new ItemMapper(uri, addr);
               // The filter runs before the mapper, so only entries with a positive length are
               // rewritten and returned.
               d = (List<DavResource>) filtered.map(o -> mapper.invoke((DavResource) o)).collect(Collectors.toList());
            }

            // The result is never null: a 2xx answer without a body also gives an empty list.
            return d == null ? new ArrayList<>() : d;
         }

         return new ArrayList<>();
      } finally {
         if (response != null) {
            Util.closeQuietly(response);
         }

      }
   }

}
