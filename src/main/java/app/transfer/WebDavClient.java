package app.transfer;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import fc.StringsKt;

import id.Call;
import id.Credentials;
import id.MediaType;
import id.OkHttpClient;
import id.Request;
import id.RequestBody;
import id.Response;
import id.ResponseBody;

import java.io.File;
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

import jb.Pair;
import jb.Unit;

import jd.Util;

import tb.CloseableKt;

import vb.Function0;
import vb.Function1;
import vb.Function2;

import wb.BooleanRef;
import wb.Intrinsics;
import wb.ObjectRef;

import gh.Timber;

import app.exception.BackupError;
import app.exception.PauseException;

import app.file.FileUtils;
import app.file.FilePathUtils;

import app.netdisk.AppContext;

import app.resources.StringRes;

/**
 * Singleton with no state. Every public call builds its own HTTP client, so timeouts differ per
 * operation and nothing is shared between calls.
 */
public final class WebDavClient {
   public static final WebDavClient INSTANCE = new WebDavClient();

   private WebDavClient() {
   }

   /**
    * Sends the shared property query to addr + path with Depth 1, so only one level below the path
    * is asked for. The caller owns the returned response and must close it.
    */
   private final Response sendPropfind(String addr, String path, String username, String password, OkHttpClient client) {
      String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
      RequestBody requestBody = RequestBody.a.b(xml, MediaType.a.a("application/xml"));
      Request request = addAuthHeader(new Request.Builder()
              .u(addr + path)
              .a("Depth", "1")
              .l("PROPFIND", requestBody), username, password)
              .a("Content-Type", "application/xml")
              .b();
      Call call = client.a(request);
      return call.f();
   }

   /**
    * MKCOL carries no body. addr and path are joined as given, so path needs its own leading
    * slash.
    */
   private final Request createMkcolRequest(String addr, String path, String username, String password) {
      return addAuthHeader(new Request.Builder().u(addr + path).l("MKCOL", null), username, password).b();
   }

   /**
    * Walks the path one level at a time, outermost first, so each folder's parent exists before
    * the folder itself is created. Empty parts are dropped, so repeated slashes add no empty
    * level.
    */
   private final void createDirectories(String path, String addr, String username, String password, OkHttpClient client) {
      Iterable segments = StringsKt.u0(path, new String[]{"/"}, false, 0, 6, null);
      List<String> parts = new ArrayList<>();

      for (Object segment : segments) {
         String it = (String) segment;
         if (!StringsKt.u(it)) {
            parts.add(it);
         }
      }

      // Each kept part is appended after a slash. Parts a and b give /a, then /a/b.
      String currentPath = "";

      for (String part : parts) {
         if (!Intrinsics.b(part, "")) {
            currentPath = currentPath + "/" + part;
            Response response = this.sendPropfind(addr, currentPath, username, password, client);
            // The lookup response is closed in the finally block on every exit, including the
            // continue below and any thrown error.
            Throwable error = null;

            try {
               // MKCOL is sent only for levels whose lookup did not pass.
               if (!response.e0()) {
                  Call mkcol = client.a(this.createMkcolRequest(addr, currentPath, username, password));
                  Response mkcolResponse = mkcol.f();
                  // 405: the folder already exists
                  if (mkcolResponse.C() == 405) {
                     continue;
                  }

                  // Error code 10 marks a login failure and stops the walk at the first level that
                  // returns 401.
                  if (mkcolResponse.C() == 401)
                     throw new BackupError(10, "登陆失败");

                  if (!mkcolResponse.e0()) {
                     int code = mkcolResponse.C();
                     ResponseBody body = mkcolResponse.h();
                     Intrinsics.d(body);
                     throw new BackupError(9, "创建文件夹失败:" + addr + currentPath + ", 响应码(" + code + "),响应内容:" + body.C());
                  }
               }
            } catch (Throwable e) {
               error = e;
               throw e;
            } finally {
               CloseableKt.a(response, error);
            }
         }
      }

   }

   /**
    * Returns whether addr answers a property query with these credentials, plus a display message
    * that is empty on success. Nothing is thrown: every failure becomes a false result.
    * timeoutMillis is used for all three client timeouts.
    */
   public final Pair<Boolean, String> checkConnection(String addr, String username, String password, long timeoutMillis, boolean infiniteDepth) {
      Intrinsics.g(addr, "addr");
      Intrinsics.g(username, "username");
      Intrinsics.g(password, "password");
      Response response = null;

      try {
         TimeUnit unit = TimeUnit.MILLISECONDS;
         OkHttpClient httpClient = (new OkHttpClient().A()).c(timeoutMillis, unit).M(timeoutMillis, unit).Q(timeoutMillis, unit).b();
         String xmlMsg = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
         RequestBody requestBody = RequestBody.a.b(xmlMsg, MediaType.a.a("application/xml"));
         Request.Builder builder = addAuthHeader(new Request.Builder().u(String.valueOf(addr)).l("PROPFIND", requestBody), username, password).a("Content-Type", "application/xml");
         // infiniteDepth asks for the whole tree below addr instead of one level.
         if (infiniteDepth) {
            builder.a("Depth", "infinity");
         } else {
            builder.a("Depth", "1");
         }
         response = httpClient.a(builder.b()).f();

         if (response.e0()) {
            ResponseBody body = response.h();
            Intrinsics.d(body);
            // a WebDAV server answers PROPFIND with an XML multistatus document
            if (!StringsKt.G(body.C(), "<?xml", false, 2, null)) {
               return new Pair<>(Boolean.FALSE, " " + AppContext.INSTANCE.getContext().getString(StringRes.connection_failed));
            }
            return new Pair<>(Boolean.TRUE, "");
         }

         if (response.C() == 401) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.INSTANCE.getContext().getString(StringRes.login_failed));
         }

         String message = AppContext.INSTANCE.getContext().getString(StringRes.request_failed);
         int code = response.C();
         ResponseBody body = response.h();
         // The body may be absent here. The message then ends with the text null.
         return new Pair<>(Boolean.FALSE, message + ":  " + code + ", " + (body != null ? body.C() : null));
      } catch (Exception e) {
         // The specific network failures are tested first. Any other exception maps to the generic
         // connection message.
         if (e instanceof SocketTimeoutException) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.INSTANCE.getContext().getString(StringRes.connect_timeout));
         }
         if (e instanceof ConnectException) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.INSTANCE.getContext().getString(StringRes.connection_refused));
         }
         if (e instanceof UnknownHostException) {
            return new Pair<>(Boolean.FALSE, " " + AppContext.INSTANCE.getContext().getString(StringRes.unknown_host));
         }
         return new Pair<>(Boolean.FALSE, "  " + AppContext.INSTANCE.getContext().getString(StringRes.connection_failed));
      } finally {
         if (response != null) {
            Util.f(response);
         }
      }
   }

   /**
    * Makes sure path exists remotely. One MKCOL for the full path is tried first, and the
    * level-by-level walk runs only after a 409.
    */
   public final void createFolder(String addr, String username, String password, String path) {
      Intrinsics.g(addr, "addr");
      Intrinsics.g(username, "username");
      Intrinsics.g(password, "password");
      Intrinsics.g(path, "path");
      Response response = null;

      try {
         OkHttpClient httpClient = (new OkHttpClient().A()).c(10L, TimeUnit.SECONDS).M(10L, TimeUnit.SECONDS).Q(10L, TimeUnit.SECONDS).b();
         response = sendPropfind(addr, path, username, password, httpClient);
         if (response.e0()) {
            return;
         }

         // A 401 on the lookup stops before any folder is created.
         if (response.C() == 401)
            throw new BackupError(10, "登陆失败");

         Call mkolc = httpClient.a(this.createMkcolRequest(addr, path, username, password));
         Response mkcolResponse = mkolc.f();
         if (mkcolResponse.e0())
            return;

         // 409: a parent folder is missing, so the path is created segment by segment
         if (mkcolResponse.C() != 409) {
            int code = mkcolResponse.C();
            ResponseBody body = mkcolResponse.h();
            Intrinsics.d(body);
            throw new BackupError(9, "创建文件夹失败:" + addr + path + ", 响应码(" + code + "),响应内容:" + body.C());
         }

         this.createDirectories(path, addr, username, password, httpClient);
      } finally {
         if (response != null) {
            Util.f(response);
         }
      }

   }

   public final Request.Builder addAuthHeader(Request.Builder builder, String username, String password) {
      Intrinsics.g(builder, "<this>");
      Intrinsics.g(username, "username");
      Intrinsics.g(password, "password");
      builder.a("Authorization", Credentials.a(username, password, StandardCharsets.UTF_8));
      return builder;
   }

   /**
    * Uploads filePath to a remote path that mirrors its local location, after creating the remote
    * parent folder. resp and pause are shared with the progress listener, so it can close the call
    * and the catch block can tell a pause from a network error.
    */
   public final void uploadFile(String addr, String username, String password, String filePath, Function0<Boolean> checkPause, Function2<? super Integer, ? super Integer, Unit> updateProgrss, Function0<Unit> downloadSuccess) throws SocketException {
      Intrinsics.g(addr, "addr");
      Intrinsics.g(username, "username");
      Intrinsics.g(password, "password");
      Intrinsics.g(filePath, "filePath");
      Intrinsics.g(checkPause, "checkPause");
      Intrinsics.g(updateProgrss, "updateProgrss");
      Intrinsics.g(downloadSuccess, "downloadSuccess");
      ObjectRef resp = new ObjectRef();
      BooleanRef pause = new BooleanRef();

      RequestBody body = RequestBody.a.a(new File(filePath), MediaType.a.a("application/stream"));

      FilePathUtils filePathUtils = FilePathUtils.INSTANCE;
      AppContext appContext = AppContext.INSTANCE;
      String pt;
      // Public files go under the public branch and all others under the private branch, with the
      // local root folder left out of the remote path.
      if (filePathUtils.isPublicFile(appContext.getContext(), filePath)) {
         String absolutePath = Environment.getExternalStoragePublicDirectory("/").getAbsolutePath();
         Intrinsics.f(absolutePath, "getAbsolutePath(...)");
         pt = "/慢图浏览/public" + StringsKt.C(filePath, absolutePath, "", false, 4, null);
      } else {
         // getExternalFilesDir returns null when that storage is unavailable. An empty prefix is
         // used then.
         File file = appContext.getContext().getExternalFilesDir("/privacy");
         String privacyPath = file != null ? file.getAbsolutePath() : null;
         pt = "/慢图浏览/privacy" + StringsKt.C(filePath, privacyPath == null ? "" : privacyPath, "", false, 4, null);
      }
      // The parent must exist before the upload, because the file is sent straight to addr + pt.
      this.createFolder(addr, username, password, filePathUtils.getParentPath(StringsKt.G(pt, "/", false, 2, null) ? pt : "/" + pt));
      UploadProgressListener progressListener = new UploadProgressListener(checkPause, pause, resp, updateProgrss);

      Request.Builder builder = addAuthHeader(new Request.Builder().u(addr + pt).a("Depth", "1"), username, password).m(body);
      Request request = ProgressKt.withProgressListener(builder, progressListener).b();

      OkHttpClient client = (new OkHttpClient.Builder()).a(AlbumPhoto.INSTANCE).c(10L, TimeUnit.SECONDS).M(10L, TimeUnit.SECONDS).Q(10L, TimeUnit.SECONDS).b();
      Call call = client.a(request);

      try {
         Response response = call.f();
         // Stored before the status check, so the listener and the finally block can reach it.
         resp.a = response;

         if (!response.e0()) {
            throw new BackupError(9, "上传失败:" + ((Response) resp.a).C());
         }

         downloadSuccess.invoke();
      } catch (Exception ex) {
         // Only socket errors can come from a pause. Any other exception passes through unchanged.
         if (!(ex instanceof SocketException)) {
            throw ex;
         }
         // the connection is closed on purpose when the upload is paused
         if (!pause.a && !checkPause.invoke()) {
            throw ex;
         }

         throw new PauseException(7, "上传任务暂停执行");
      } finally {
         Response response = (Response) resp.a;
         if (response != null) {
            Util.f(response);
         }

      }
   }

   /**
    * Reports the file as present only when the first entry listed for its remote path has the same
    * size as the local file. A parse error, an empty list or an unsuccessful answer gives false. A
    * 401 throws.
    */
   public final boolean fileExists(String addr, String username, String password, String path) {
      Intrinsics.g(addr, "addr");
      Intrinsics.g(username, "username");
      Intrinsics.g(password, "password");
      Intrinsics.g(path, "path");
      Response response = null;

      try {
         String remotePath = FileUtils.INSTANCE.toRemotePath(path);
         OkHttpClient httpClient = (new OkHttpClient().A()).c(10L, TimeUnit.SECONDS).M(10L, TimeUnit.SECONDS).Q(10L, TimeUnit.SECONDS).b();
         String xmlMsg = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
         RequestBody requestBody = RequestBody.a.b(xmlMsg, MediaType.a.a("application/xml"));
         Request request = addAuthHeader(new Request.Builder().u(addr + remotePath).l("PROPFIND", requestBody), username, password).a("Content-Type", "application/xml").b();
         Call call = httpClient.a(request);
         response = call.f();
         if (response.C() == 401)
            throw new BackupError(10, "登陆失败");

         if (response.e0()) {
            if (response.h() != null) {
               MultiStatusParser parser = new MultiStatusParser();

               try {
                  ResponseBody body = response.h();
                  Intrinsics.d(body);
                  parser.parse(body.f());
               } catch (Exception e) {
                  Timber.a.q("isExist").b("查询文件解析xml失败:" + Log.getStackTraceString(e));
                  return false;
               }

               if (parser.entries.size() != 0) {
                  DavResource ds = (DavResource) parser.entries.get(0);
                  // A size mismatch counts as absent.
                  return new File(path).length() == ds.getFileSize();
               }
            }
         }

         return false;
      } finally {
         if (response != null) {
            Util.f(response);
         }

      }
   }


   /**
    * Lists one level below path, keeps entries with a positive length and maps each one into a
    * public item. The short timeouts bound how long a slow server can block. Every failure except
    * 401 yields an empty list.
    */
   public final List<DavResource> listPublicFiles(String addr, String username, String password, String path) {
      Intrinsics.g(addr, "addr");
      Intrinsics.g(username, "username");
      Intrinsics.g(password, "password");
      Intrinsics.g(path, "path");

      Uri uri = Uri.parse(addr);
      OkHttpClient httpClient = (new OkHttpClient().A()).c(3L, TimeUnit.SECONDS).M(2L, TimeUnit.SECONDS).Q(1L, TimeUnit.SECONDS).b();

      String xmlMsg = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:propfind xmlns:D=\"DAV:\">\n<D:prop>\n<D:getcontenttype/>\n<D:getcontentlength/>\n<D:getlastmodified/>\n</D:prop>\n</D:propfind>";
      RequestBody requestBody = RequestBody.a.b(xmlMsg, MediaType.a.a("application/xml"));
      Request request = addAuthHeader(new Request.Builder().u(addr + path).l("PROPFIND", requestBody), username, password).a("Content-Type", "application/xml").a("Depth", "1").b();
      Response response = null;

      try {
         response = httpClient.a(request).f();
         // Failure is only logged here. The 401 check and the empty result follow below.
         if (!response.e0()) {
            Timber.Tree tree = Timber.a.q("文件上传");
            ResponseBody errorBody = response.h();
            tree.a("获取所有的public文件失败: " + (errorBody != null ? errorBody.C() : null) + ",响应码: " + response.C());
         }

         if (response.C() == 401) {
            throw new BackupError(10, "登陆失败");
         }

         if (response.e0()) {
            List<DavResource> d = null;
            ResponseBody body = response.h();
            if (body != null) {
               MultiStatusParser parser = new MultiStatusParser();

               try {
                  // A body the parser cannot read gives an empty list, not an error.
                  parser.parse(body.f());
               } catch (Exception exx) {
                  Timber.a.q("listallFilePublicFile").a("解析webdav 失败" + Log.getStackTraceString(exx));
                  return new ArrayList<>();
               }

               Stream stream = parser.entries.stream();
               Function1<DavResource, Boolean> sizeFilter = PositiveSizeFilter.INSTANCE;
               Stream filtered = stream.filter(o -> sizeFilter.invoke((DavResource) o));
               Function1<DavResource, DavResource> mapper = new ItemMapper(uri, addr);
               d = (List<DavResource>) filtered.map(o -> mapper.invoke((DavResource) o)).collect(Collectors.toList());
            }

            return d == null ? new ArrayList<>() : d;
         }

         return new ArrayList<>();
      } finally {
         if (response != null) {
            Util.f(response);
         }

      }
   }

}
