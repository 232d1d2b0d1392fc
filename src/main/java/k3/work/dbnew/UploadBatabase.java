/*
 * Room database for upload tasks, built as upload_task.db against MyApplication.getApp().
 * databaseLazy builds it on the first getDatabase call and returns the same instance afterwards.
 * deleteTask removes a row by id through UploadDao and returns the DAO's int result.
 */
package k3.work.dbnew;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cytano.gallery.MyApplication;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class UploadBatabase extends RoomDatabase {
    public abstract UploadDao uploadDao();

    public static final Lazy databaseLazy = LazyKt.lazy(() -> Room.databaseBuilder(MyApplication.getApp(), UploadBatabase.class, "upload_task.db").build());

    public static UploadBatabase getDatabase() {
        return (UploadBatabase) databaseLazy.getValue();
    }

    public static int deleteTask(long id) {
        return getDatabase().uploadDao().delete(id);
    }
}
