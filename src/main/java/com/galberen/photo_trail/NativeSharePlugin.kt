/*
 * Serves a method channel from Dart that opens the system share sheet for a file or for plain
 * text. A file share first detects the MIME type from the file's extension, falling back to the
 * caller's type. It then trims old share_ copies in the cache directory, copies the file there
 * under a new share_ name, and turns that copy into a FileProvider content URI sent through a
 * chooser with URI grants. The context and channel are set in onAttachedToEngine, which has to run
 * before any call arrives.
 */
package com.galberen.photo_trail

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream

class NativeSharePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    
    private lateinit var channel: MethodChannel
    /**
     * Application context from the binding, used for the cache directory, the FileProvider lookup
     * and starting the chooser. Because it is not an activity, chooser intents need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private lateinit var context: Context
    
    companion object {
        private const val CHANNEL = "com.galberen.photo_trail/native_share"
        private const val TAG = "NativeSharePlugin"
    }
    
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)
        Log.d(TAG, "NativeSharePlugin attached")
    }
    
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        Log.d(TAG, "NativeSharePlugin detached")
    }
    
    /**
     * Each branch answers exactly once. A null required argument yields INVALID_ARGUMENT, and any
     * exception from the share helpers yields SHARE_FAILED with its message. success(true) only
     * means the chooser was started, not that anything was shared.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "shareFile" -> {
                val filePath = call.argument<String>("filePath")
                // This type only matters when the file's extension is unknown to detectMimeType; a
                // known extension replaces it.
                val mimeType = call.argument<String>("mimeType") ?: "image/*"
                val subject = call.argument<String>("subject")
                
                if (filePath == null) {
                    result.error("INVALID_ARGUMENT", "filePath is required", null)
                    return
                }
                
                try {
                    shareFile(filePath, mimeType, subject)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to share file: ${e.message}", e)
                    result.error("SHARE_FAILED", e.message, null)
                }
            }
            "shareText" -> {
                val text = call.argument<String>("text")
                val subject = call.argument<String>("subject")
                
                if (text == null) {
                    result.error("INVALID_ARGUMENT", "text is required", null)
                    return
                }
                
                try {
                    shareText(text, subject)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to share text: ${e.message}", e)
                    result.error("SHARE_FAILED", e.message, null)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }
    
    /**
     * 清理旧的缓存文件（保留最近5个文件，避免占用过多空间）
     */
    private fun cleanOldCacheFiles() {
        try {
            val cacheDir = context.cacheDir
            // listFiles returns null if the directory cannot be read, and the safe calls then skip
            // cleanup. Files are ordered newest first by modification time.
            val cacheFiles = cacheDir.listFiles { file ->
                file.name.startsWith("share_")
            }?.sortedByDescending { it.lastModified() }
            
            // 保留最近 5 个文件，删除其余的
            cacheFiles?.drop(5)?.forEach { file ->
                if (file.delete()) {
                    Log.d(TAG, "Deleted old cache file: ${file.name}")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to clean old cache files: ${e.message}")
        }
    }
    
    /**
     * 复制文件到应用缓存目录
     * 根据 MIME 类型使用正确的文件扩展名
     */
    private fun copyToCache(sourceFile: File, mimeType: String): File {
        // 在创建新文件前，清理旧文件
        cleanOldCacheFiles()
        
        // 根据 MIME 类型确定文件扩展名
        val extension = when (mimeType) {
            "image/heic" -> "heic"
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/gif" -> "gif"
            "image/webp" -> "webp"
            "video/mp4" -> "mp4"
            "video/quicktime" -> "mov"  // MOV 格式使用 quicktime MIME 类型
            else -> sourceFile.extension  // 使用原始文件扩展名
        }
        
        // 使用 share_ 前缀，方便清理
        val cacheFile = File(context.cacheDir, "share_${System.currentTimeMillis()}.$extension")
        
        // use closes both streams even if copyTo throws. The exception then propagates to
        // onMethodCall and is reported as SHARE_FAILED.
        sourceFile.inputStream().use { input ->
            FileOutputStream(cacheFile).use { output ->
                input.copyTo(output)
            }
        }
        
        Log.d(TAG, "File copied to cache: ${cacheFile.name}, size: ${cacheFile.length()} bytes")
        return cacheFile
    }
    
    /**
     * 根据文件扩展名检测 MIME 类型
     */
    private fun detectMimeType(file: File, defaultMimeType: String): String {
        // Lowercasing makes IMG_01.JPG map to image/jpeg. An empty or unlisted extension logs a
        // warning and returns the caller's default. A .heif file comes back as image/heic and is
        // later copied with a .heic name, while a .bmp file, whose type has no key in copyToCache,
        // keeps its source extension.
        val extension = file.extension.lowercase()
        
        return when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "heic", "heif" -> "image/heic"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "avi" -> "video/x-msvideo"
            "mkv" -> "video/x-matroska"
            "3gp" -> "video/3gpp"
            else -> {
                Log.w(TAG, "Unknown file extension: $extension, using default: $defaultMimeType")
                defaultMimeType
            }
        }
    }
    
    /**
     * 调用系统原生分享组件
     */
    private fun shareFile(filePath: String, mimeType: String, subject: String?) {
        val file = File(filePath)
        // A missing path throws, which onMethodCall reports as SHARE_FAILED rather than
        // INVALID_ARGUMENT.
        if (!file.exists()) {
            throw IllegalArgumentException("File does not exist: $filePath")
        }
        
        Log.d(TAG, "Sharing file: $filePath, mimeType: $mimeType")
        
        // 根据文件扩展名检测更准确的 MIME 类型
        val detectedMimeType = detectMimeType(file, mimeType)
        Log.d(TAG, "Detected MIME type: $detectedMimeType")
        
        // 复制文件到缓存目录
        val cacheFile = copyToCache(file, detectedMimeType)
        // The authority below is the package name plus .fileprovider. A provider with that
        // authority, covering the cache directory, has to be declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        Log.d(TAG, "Cached file: ${cacheFile.absolutePath}")
        
        // 使用 FileProvider 获取 URI
        val uri: Uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            cacheFile
        )
        
        Log.d(TAG, "Generated URI: $uri")
        
        // 创建分享 Intent
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = detectedMimeType
            
            // 创建 ClipData 以确保权限传递给分享目标应用
            val clipData = ClipData.newRawUri(cacheFile.name, uri)
            // The URI goes into both ClipData and EXTRA_STREAM. The grant flags added below apply
            // to URIs in ClipData, which lets the receiving app open the content.
            setClipData(clipData)
            
            // 添加流
            putExtra(Intent.EXTRA_STREAM, uri)
            subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            
            // 图片附带空的文字说明
            if (detectedMimeType.startsWith("image/")) {
                putExtra(Intent.EXTRA_TEXT, "")
            }
            
            // 授予读写 URI 权限
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        
        // A null title leaves the chooser heading to the system. NEW_TASK is needed because the
        // context is not an activity.
        val chooser = Intent.createChooser(shareIntent, null).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        
        context.startActivity(chooser)
        Log.d(TAG, "Share intent launched successfully with type: $detectedMimeType")
    }
    
    /**
     * 分享纯文本消息
     */
    private fun shareText(text: String, subject: String?) {
        Log.d(TAG, "Sharing text: $text")
        
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            
            // 添加文本内容
            putExtra(Intent.EXTRA_TEXT, text)
            
            // 添加主题（可选）
            subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            
            // These flags sit on the inner send intent. The chooser gets NEW_TASK again, plus
            // EXCLUDE_FROM_RECENTS so it has no entry in the recent-tasks list.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        
        val chooser = Intent.createChooser(shareIntent, "分享到").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            
            // 不在最近任务列表中显示
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        
        context.startActivity(chooser)
        Log.d(TAG, "Share text intent launched successfully")
    }
}
