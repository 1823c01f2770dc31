/*
 * Stores Serializable objects as strings in one SharedPreferences file. A write Java-serializes
 * the value, Base64-encodes the bytes and puts the text under the key, and a read reverses those
 * steps. readList, readSerializable, writeList and writeSerializable catch every exception, so a
 * failed read returns null and a failed write is simply lost. getPrefs creates the preferences
 * instance once, from the first Context that asks, and all later calls share it.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import pelrivo.filetransfer.shareapp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class SerializedPrefs {
  // 默认的SharedPreferences实例
  public static SharedPreferences cache;

  /** Preferences Read */
  // 从SharedPreferences中读取一个对象的通用方法
  public static Object readObject(Context c, String key) throws IOException, ClassNotFoundException {
    String serialized = getPrefs(c).getString(key, "");
    // A key that was never written comes back as null here rather than throwing.
    if (TextUtils.isEmpty(serialized)) {
      // 如果获取的字符串为空，则返回null
      return null;
    }
    // 使用Base64解码得到的字符串
    byte[] data = Base64.decode(serialized.getBytes(), Base64.DEFAULT);

    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    ObjectInputStream ois = new ObjectInputStream(bais);
    Object res = ois.readObject();
    bais.close();
    ois.close();
    return res;
  }

  // 读取一个列表的方法
  public static <E extends Serializable> List<E> readList(Context c, String key) {
    try {
      // 读取通用对象后进行类型转换
      return (List<E>) readObject(c, key);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // 读取一个序列化的单个对象的方法
  public static <T extends Serializable> T readSerializable(Context c, String key) {
    try {
      // 读取通用对象后进行类型转换
      return (T) readObject(c, key);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // 获取SharedPreferences实例，如果尚未初始化，则进行初始化
  public static SharedPreferences getPrefs(Context c) {
    if (cache == null) {
      // The file is private and named by the app_name resource. Later calls with a different
      // Context reuse this instance.
      cache = c.getSharedPreferences(c.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }
    return cache;
  }

  // 将一个对象写入SharedPreferences的通用方法
  public static void writeObject(Context c, String key, Object value) throws IOException {
    // Passing null returns without writing, so it cannot clear a key; the old entry stays.
    if (value == null) {
      return;
    }

    // 将对象序列化为字节数组
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(value);
    // 使用Base64对字节数组进行编码
    String listString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
    baos.close();
    oos.close();

    // 将编码后的字符串写入SharedPreferences
    putEncoded(c, key, listString);
  }

  // 将一个列表写入SharedPreferences的方法
  public static void writeList(Context c, String key, List<? extends Serializable> list) {
    try {
      writeObject(c, key, list);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 将一个序列化的单个对象写入SharedPreferences的方法
  public static <T extends Serializable> void writeSerializable(Context c, String key, T data) {
    try {
      writeObject(c, key, data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 将编码后的字符串写入SharedPreferences的方法
  public static void putEncoded(Context c, String key, String data) {
    SharedPreferences.Editor e = getPrefs(c).edit();
    e.putString(key, data);
    // apply() updates memory at once and writes to disk in the background, so a read right after
    // this sees the new value.
    e.apply();
  }
}
