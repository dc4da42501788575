/*
 * Hosts the Flutter UI, registers the native map view factory and the map and share plugins on the
 * engine, and works against picture-in-picture and multi-window use at runtime. On create it runs
 * a reflective call on devices that pass the manufacturer check, then applies picture-in-picture
 * params. The resume, new-intent and mode-change callbacks move the task to the back whenever the
 * activity is found in picture-in-picture. The entry and leave-hint overrides skip the framework
 * behaviour.
 */
package com.galberen.photo_trail

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    
    companion object {
        private const val TAG = "MainActivity"
    }
    
    /**
     * 尝试通过反射禁用多窗口模式（vivo 设备）
     */
    private fun disableMultiWindowMode() {
        // Any failure, such as NoSuchMethodException when the platform lacks this method, is
        // caught and only logged, so onCreate carries on.
        try {
            // 通过反射调用 Activity.setDisablePreviewScreenshots
            val method = Activity::class.java.getDeclaredMethod("setDisablePreviewScreenshots", Boolean::class.java)
            method.isAccessible = true
            method.invoke(this, true)
            Log.d(TAG, "Successfully disabled preview screenshots")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to disable multi-window mode via reflection: ${e.message}")
        }
    }
    
    /**
     * 禁用画中画功能
     */
    private fun disablePictureInPicture() {
        try {
            // 对于 Android 8.0+，禁用 PiP
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The builder gets no aspect ratio, actions or other options before it is applied.
                // The call is skipped below API 26, and any exception is only logged.
                val params = PictureInPictureParams.Builder()
                setPictureInPictureParams(params.build())
                Log.d(TAG, "Picture-in-Picture mode disabled")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to disable PiP: ${e.message}")
        }
    }
    
    /**
     * 检测是否是 vivo 设备
     */
    private fun isVivoDevice(): Boolean {
        // Both values are lowercased and matched by substring, so a hit on either manufacturer or
        // brand, under either name, is enough.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        return manufacturer.contains("vivo") || 
               brand.contains("vivo") ||
               manufacturer.contains("iqoo") || 
               brand.contains("iqoo")
    }
    
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        
        // 注册高德地图 Platform View - 需要传递 BinaryMessenger
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "amap_view", 
            AMapViewFactory(flutterEngine.dartExecutor.binaryMessenger)
        )
        
        // 注册高德地图 Plugin
        flutterEngine.plugins.add(AMapPlugin())
        
        // 注册原生分享插件
        flutterEngine.plugins.add(NativeSharePlugin())
        Log.d(TAG, "NativeSharePlugin registered")
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // vivo 设备尝试禁用多窗口模式
        if (isVivoDevice()) {
            Log.d(TAG, "Detected vivo device, attempting to disable multi-window mode")
            disableMultiWindowMode()
        }
        
        // 禁用 PiP（Android 8.0+）
        disablePictureInPicture()
    }
    
    /**
     * 处理新的 Intent（用于返回到已存在的 Activity）
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        // 如果检测到 PiP 模式，退出它
        if (isInPictureInPictureMode) {
            Log.d(TAG, "Returning from share, exiting PiP mode")
            // Passing false moves the task back only if this activity is the root of its task; the
            // returned flag is ignored.
            moveTaskToBack(false)
        }
    }
    
    override fun onResume() {
        super.onResume()
        
        // 确保不处于 PiP 模式
        if (isInPictureInPictureMode) {
            Log.w(TAG, "App resumed in PiP mode, forcing exit")
            moveTaskToBack(false)
        }
    }
    
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        
        if (isInMultiWindowMode) {
            Log.w(TAG, "App entered multi-window mode (this should not happen)")
        } else {
            Log.d(TAG, "App exited multi-window mode")
        }
    }
    
    /**
     * 当应用准备进入 PiP 模式时
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // The task is moved back before super is told of the change.
        if (isInPictureInPictureMode) {
            Log.w(TAG, "Attempting to enter PiP mode, forcing exit")
            // 强制退出 PiP
            moveTaskToBack(false)
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }
    
    /**
     * 阻止 PiP 模式的进入
     */
    override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
        // Returns false without calling super, so calls that reach this override never ask the
        // system to enter the mode.
        Log.w(TAG, "enterPictureInPictureMode called, blocking")
        return false
    }
    
    /**
     * 阻止应用通过 Home 键或最近任务进入 PiP
     */
    override fun onUserLeaveHint() {
        // Leaving super uncalled drops whatever the base class does when the user navigates away,
        // for example with the Home key.
        Log.d(TAG, "onUserLeaveHint called, blocking default behavior to prevent PiP/multi-window")
        // 不调用 super.onUserLeaveHint()
    }
}
