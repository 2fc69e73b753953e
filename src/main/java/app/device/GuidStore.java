/*
 * Persists a random 32-character hex GUID in shared storage so later reads can find it again.
 * getOrCreateGuid reads first and only creates and saves a new GUID when none is found; both
 * reading and saving choose by API level, using a MediaStore image entry under the Pictures folder
 * on Android 10 and later and a hidden file at the root of external storage below it. findGuidUri
 * locates the MediaStore entry by title and relative path and serves both the read and the save.
 */
package app.device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 设备的唯一身份标识ID的存储与读取
 */
public class GuidStore {

    private final static String LOG_TAG = "c";

    // 地址
    private final static String  RELATIVE_PATH =  Environment.DIRECTORY_PICTURES  + File.separator + "demoappFile";


    //存储唯一身份标识的文件路径
    private static final String GUID_FILE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".demoapp-guid";

    /**
     * 获取一个设备唯一标识
     */
    public static String getOrCreateGuid(Context context) throws IOException {
        // readGuid returns null when nothing is stored; an empty string is returned as it is
        // rather than replaced.
        String guid = readGuid(context);
        if (guid != null) {
            return guid;
        }
        // The UUID's 36-character form minus its four hyphens leaves 32 hex characters.
        guid = UUID.randomUUID().toString().replace("-", "");
        saveGuid(context, guid);
        return guid;
    }

    private static String readGuidFile() throws IOException {
        File fileSave = new File(GUID_FILE_PATH);
        // A missing file means no GUID yet; only the first line is read, so anything after it is
        // ignored.
        if (!fileSave.exists()) {
            return null;
        } else {
            try (BufferedReader br = new BufferedReader(new FileReader(fileSave))) {
                return br.readLine();
            }
        }
    }

    /**
     * 读取设备身份标识ID
     */
    private static String readGuid(Context context) throws IOException {
        String guid = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android10及以上版本
            guid = readGuidFromMedia(context);

        } else {//Android10以下版本

            guid = readGuidFile();
        }


        return guid;
    }

    /**
     * 判断文件夹是否存在guid,存在则读取
     */
    public static String readGuidFromMedia(Context context) throws IOException {
        // No matching entry means no stored GUID, so getOrCreateGuid goes on to create one.
        Uri uri = findGuidUri(context);//查询媒体库是否有
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream = null;
        BufferedReader reader = null;
        String status = null;
        try {
            inputStream = resolver.openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is taken; an IOException is logged and rethrown to the caller,
            // while close failures in finally are only logged.
            status = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return status;
    }

    /**
     * 查询媒体库是否有相关文件
     */
    public static Uri findGuidUri(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  //内部external pubilc目录下。
        // Queries every external image with no selection and filters the rows here, so the cost
        // grows with the size of the image library.
        Cursor query = context.getContentResolver().query(
                uri, null, null, null, null);
        Uri photoUri = null;
        if (query != null) {
            while (query.moveToNext()) {

                long id = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                String title = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                String relativePath = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.RELATIVE_PATH));

                // A match needs both the title and the row's relative path equal to RELATIVE_PATH
                // plus a trailing separator, so only entries in that exact folder count.
                if (title.equals("demoapp-guid") && (RELATIVE_PATH + File.separator).equals(relativePath)) {
                    Log.e(LOG_TAG, "查询成功，title路径：" + title);
                    Log.e(LOG_TAG, "查询成功，relativePath路径：" + relativePath);
                    photoUri = ContentUris.withAppendedId(uri, id);
                    // The cursor is closed both on this early return and after the loop ends
                    // without a match.
                    query.close();
                    Log.e(LOG_TAG, "查询成功，Uri路径：" + photoUri.toString());

                    return photoUri;
                }


            }
            query.close();
        }
        return photoUri;
    }

    /**
     * 写入设备身份标识ID
     */
    private static void saveGuid(Context context, String guid) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android10及以上版本
            saveGuidToMedia(context, guid);

        } else {//Android10以下版本
            saveGuidFile(guid);
        }
    }

    private static void saveGuidFile(String guid) throws IOException {
        File fileSavaGuid = new File(GUID_FILE_PATH);
        // Any existing file is replaced; writeFile then fills the new empty file with the GUID and
        // no newline.
        if (fileSavaGuid.exists()) {
            fileSavaGuid.delete();
        }
        fileSavaGuid.createNewFile();

        writeFile(GUID_FILE_PATH, guid);
    }

    /**
     * 将guid写入文件夹
     */
    public static void saveGuidToMedia(Context context, String guid) throws IOException {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  //内部external pubilc目录下。
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "demoapp-guid.jpg");
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, RELATIVE_PATH);

        // If an entry already exists the call returns without writing, so an existing stored GUID
        // is not overwritten here.
        Uri uri1 = findGuidUri(context);//查询媒体库是否有
        if (uri1 != null) {
            //已创建，就不用创建新的uri
            return;
        }

        // When insert returns null nothing is written and no error is raised.
        Uri insertUri = resolver.insert(uri, cv);//创建一个新的uri，入口

        if (insertUri != null) {//写入文本数据
            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(insertUri);
                if (outputStream == null) {
                    return;
                }
                outputStream.write(guid.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                resolver.delete(insertUri, null, null);//空的条目会挡住以后的写入
                throw e;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void writeFile(String fileName, String writestr) throws IOException {
        // try-with-resources closes the stream even when write fails; the text is encoded in the
        // default charset.
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            fos.write(writestr.getBytes());
        }
    }
}
