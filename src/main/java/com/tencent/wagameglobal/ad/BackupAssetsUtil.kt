/*
 * Reads a bundled asset file and returns its bytes as a Base64 string. getBackupAssetBase64 first
 * gets an AssetManager from a newly created package context for the app's own package. If that
 * fails, it falls back to the given context's assets. It then reads the whole stream and encodes
 * it without line breaks. On API 33 and above the platform readAllBytes is used; below that,
 * readNBytes collects chunks until end of stream or the byte limit.
 */
package com.tencent.wagameglobal.ad

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.io.InputStream
import kotlin.math.min

object BackupAssetsUtil {
  /***
   * 获取备用wxa包指定assets文件内容
   *
   * @param fileName 文件名，如“radar.js”
   * @return 返回文件内容的base64字符串
   */
  @Throws(IOException::class)
  fun getBackupAssetBase64(context: Context, fileName: String): String? {
    // open throws IOException when the asset is absent, and that exception reaches the caller; use
    // closes the stream once reading ends.
    val inputStream = getRefreshedAssetManager(context).open(fileName)
    inputStream.use {
      val bytes = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        inputStream.readAllBytes()
      } else {
        // Int.MAX_VALUE as the limit means read until end of stream, while the size guard in
        // readNBytes caps the total.
        readNBytes(Int.MAX_VALUE, inputStream)
      }
      val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
      return encoded
    }
  }

  private fun getRefreshedAssetManager(ctx: Context): AssetManager {
    return try {
      // createPackageContext can throw; the catch below then falls back to the caller's own assets
      // so the read still proceeds.
      val installedCtx = ctx.createPackageContext(ctx.packageName, 0)!!
      getAssetsWithInstall(installedCtx)
    } catch (e: Exception) {
      Log.e("BackupAssetsUtil", "[getRefreshedAssetManager] e", e)
      ctx.assets!!
    }
  }

  private fun getAssetsWithInstall(installedCtx: Context): AssetManager {
    return installedCtx.assets
  }

  @Throws(IOException::class)
  fun readNBytes(len: Int, input: InputStream): ByteArray {
    if (len < 0) {
      throw RuntimeException("readNBytes len < 0")
    }
    // bufs is created only when a second chunk arrives, so a stream that fits in one chunk is
    // returned without concatenation.
    var bufs: ArrayList<ByteArray>? = null
    var result: ByteArray? = null
    var total = 0
    var remaining = len
    var n: Int
    do {
      // Each chunk is the smaller of 8192 bytes and the remaining limit; for example, a len of
      // 5000 gives a 5000-byte buffer.
      var buf = ByteArray(min(remaining, DEFAULT_BUFFER_SIZE))
      var nread = 0

      // read to EOF which may read more or less than buffer size
      while (input.read(buf, nread, min(buf.size - nread, remaining)).also {
          n = it
        } > 0
      ) {
        nread += n
        remaining -= n
      }
      if (nread > 0) {
        // Keeps total within MAX_BUFFER_SIZE so the final array size cannot overflow Int.
        if (MAX_BUFFER_SIZE - total < nread) {
          throw OutOfMemoryError("Required array size too large")
        }
        if (nread < buf.size) {
          buf = buf.copyOfRange(0, nread)
        }
        total += nread
        if (result == null) {
          result = buf
        } else {
          if (bufs == null) {
            bufs = ArrayList()
            bufs.add(result)
          }
          bufs.add(buf)
        }
      }
      // if the last call to read returned -1 or the number of bytes
      // requested have been read then break
    } while (n >= 0 && remaining > 0)
    if (bufs == null) {
      if (result == null) {
        return ByteArray(0)
      }
      return if (result.size == total) result else result.copyOf(total)
    }
    // Chunks are joined in read order into one array of exactly total bytes, e.g. 8192 plus 3000
    // gives 11192.
    result = ByteArray(total)
    var offset = 0
    remaining = total
    for (b in bufs) {
      val count = min(b.size, remaining)
      b.copyInto(result, offset, 0, count)
      offset += count
      remaining -= count
    }
    return result
  }

  const val MAX_BUFFER_SIZE = Int.MAX_VALUE - 8
  const val DEFAULT_BUFFER_SIZE = 8192
}
