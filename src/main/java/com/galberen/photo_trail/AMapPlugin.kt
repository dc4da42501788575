/*
 * Connects a Flutter method channel to the AMap location SDK on Android. Calls from Dart arrive in
 * onMethodCall and are routed by method name. startLocation and stopLocation act only on the
 * shared locationClient, so they do nothing until initLocation has built it. Fixes from that
 * client pass through locationListener and go back to Dart as onLocationChanged or onLocationError
 * calls on the attached activity's UI thread. getCurrentLocation uses a separate short-lived
 * client that answers its own pending call and then destroys itself, while the engine and activity
 * callbacks set and clear the context and activity the rest of the class reads.
 */
package com.galberen.photo_trail

import android.app.Activity
import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * AMap plugin for Flutter
 * Provides location services using Amap SDK
 */
class AMapPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    
    /**
     * Set in onAttachedToEngine; locationListener and onDetachedFromEngine use it without a check,
     * so they depend on the engine having attached first.
     */
    private lateinit var channel: MethodChannel
    /**
     * Application context from the engine binding; while it is null, initLocation and
     * getCurrentLocation reply NO_CONTEXT instead of building a client.
     */
    private var context: Context? = null
    /**
     * Used only to reach the UI thread in locationListener; while it is null, for example during a
     * configuration change, fixes from the continuous client are dropped without notice.
     */
    private var activity: Activity? = null
    
    /**
     * The continuous client shared by initLocation, startLocation, stopLocation and
     * onDetachedFromEngine; null means it has not been initialised or has been torn down.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        // The Dart side must use this exact channel name, or its calls never reach this handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.galberen.photo_trail/amap")
        channel.setMethodCallHandler(this)
    }
    
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is removed before the client is destroyed, so no new call can reach a client
        // that is being torn down.
        channel.setMethodCallHandler(null)
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        // Cleared so that a later startLocation or stopLocation becomes a no-op instead of
        // touching a destroyed client.
        locationClient = null
    }
    
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
    
    override fun onDetachedFromActivity() {
        activity = null
    }
    
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
    
    override fun onDetachedFromActivityForConfigChanges() {
        // The reference is dropped during a configuration change so the listener cannot post to an
        // activity that is going away; onReattachedToActivityForConfigChanges restores it.
        activity = null
    }
    
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // An unknown method name answers notImplemented, which Dart receives as a
        // MissingPluginException.
        when (call.method) {
            "initLocation" -> {
                initLocation(result)
            }
            "startLocation" -> {
                startLocation(result)
            }
            "stopLocation" -> {
                stopLocation(result)
            }
            "getCurrentLocation" -> {
                getCurrentLocation(result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
    
    /**
     * Initialize location client and options
     */
    private fun initLocation(result: MethodChannel.Result) {
        try {
            val ctx = context
            if (ctx == null) {
                result.error("NO_CONTEXT", "Context is null", null)
                return
            }
            
            // A client from an earlier init is stopped and destroyed before it is replaced.
            locationClient?.stopLocation()
            locationClient?.onDestroy()
            // Initialize location client
            locationClient = AMapLocationClient(ctx)
            
            // Create location options
            locationOption = AMapLocationClientOption().apply {
                // High accuracy mode
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                
                // Include address information
                isNeedAddress = true
                
                // Set to continuous location mode (not one-time)
                isOnceLocation = false
                
                // Set location interval when in continuous mode
                interval = 2000
                
                // Disable mock location
                isMockEnable = false
                
                // Set HTTP timeout
                httpTimeOut = 20000
            }
            
            // The options and listener are set before any startLocation, so the first continuous
            // fix already uses high accuracy, addresses and the 2000 ms interval.
            locationClient?.setLocationOption(locationOption)
            locationClient?.setLocationListener(locationListener)
            
            // true only means the client is configured; fixes begin after startLocation.
            result.success(true)
        } catch (e: Exception) {
            // Any exception from building or configuring the client reaches Dart as INIT_ERROR,
            // with the exception message.
            result.error("INIT_ERROR", e.message, null)
        }
    }
    
    /**
     * Start location updates
     */
    private fun startLocation(result: MethodChannel.Result) {
        try {
            // If initLocation has not run, the safe call skips the start and true is still
            // returned.
            locationClient?.startLocation()
            result.success(true)
        } catch (e: Exception) {
            result.error("START_ERROR", e.message, null)
        }
    }
    
    /**
     * Stop location updates
     */
    private fun stopLocation(result: MethodChannel.Result) {
        try {
            // The client and its options are kept, so startLocation can resume updates without
            // another initLocation.
            locationClient?.stopLocation()
            result.success(true)
        } catch (e: Exception) {
            result.error("STOP_ERROR", e.message, null)
        }
    }
    
    /**
     * Get current location (one-time)
     */
    private fun getCurrentLocation(result: MethodChannel.Result) {
        try {
            val ctx = context
            if (ctx == null) {
                result.error("NO_CONTEXT", "Context is null", null)
                return
            }
            
            // A fresh client for each request, separate from locationClient, so a one-time request
            // leaves any running continuous updates alone.
            val oneTimeClient = AMapLocationClient(ctx)
            val oneTimeOption = AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isNeedAddress = true
                isOnceLocation = true
                isOnceLocationLatest = true
                httpTimeOut = 20000
            }
            
            oneTimeClient.setLocationOption(oneTimeOption)
            
            // The pending result is answered from this callback, after the method itself has
            // returned.
            oneTimeClient.setLocationListener { location ->
                if (location != null) {
                    // An errorCode of 0 means success; any other code is passed to Dart inside the
                    // message text as "ErrorCode: <code>, ErrorInfo: <info>".
                    if (location.errorCode == 0) {
                        // Success - return location data
                        val locationData = mapOf(
                            "latitude" to location.latitude,
                            "longitude" to location.longitude,
                            "accuracy" to location.accuracy,
                            "address" to (location.address ?: ""),
                            "province" to (location.province ?: ""),
                            "city" to (location.city ?: ""),
                            "district" to (location.district ?: ""),
                            "street" to (location.street ?: ""),
                            "streetNum" to (location.streetNum ?: ""),
                            "locationType" to location.locationType
                        )
                        // The keys match the onLocationChanged payload, so Dart can parse both the
                        // same way; null address parts arrive as empty strings.
                        result.success(locationData)
                    } else {
                        // Error
                        result.error(
                            "LOCATION_ERROR",
                            "ErrorCode: ${location.errorCode}, ErrorInfo: ${location.errorInfo}",
                            null
                        )
                    }
                } else {
                    result.error("LOCATION_NULL", "Location is null", null)
                }
                
                // Clean up
                oneTimeClient.stopLocation()
                // Cleanup runs after every branch above, so each one-time client is stopped and
                // destroyed once it has reported.
                oneTimeClient.onDestroy()
            }
            
            // The call returns at once; the catch below covers only errors thrown while setting up
            // or starting, not failures reported later to the listener.
            oneTimeClient.startLocation()
        } catch (e: Exception) {
            result.error("GET_LOCATION_ERROR", e.message, null)
        }
    }
    
    /**
     * Location listener
     */
    private val locationListener = AMapLocationListener { location ->
        if (location != null) {
            // A null location is ignored here, whereas getCurrentLocation reports it as
            // LOCATION_NULL.
            if (location.errorCode == 0) {
                // Success - send location data to Flutter
                val locationData = mapOf(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude,
                    "accuracy" to location.accuracy,
                    "address" to (location.address ?: ""),
                    "province" to (location.province ?: ""),
                    "city" to (location.city ?: ""),
                    "district" to (location.district ?: ""),
                    "street" to (location.street ?: ""),
                    "streetNum" to (location.streetNum ?: ""),
                    "locationType" to location.locationType
                )
                
                // Channel calls are made on the UI thread through the activity; if no activity is
                // attached, the update is lost.
                activity?.runOnUiThread {
                    channel.invokeMethod("onLocationChanged", locationData)
                }
            } else {
                // Error occurred
                activity?.runOnUiThread {
                    // Sends the raw SDK code and text, so Dart gets the same error details that
                    // getCurrentLocation puts into its message string.
                    channel.invokeMethod("onLocationError", mapOf(
                        "errorCode" to location.errorCode,
                        "errorInfo" to location.errorInfo
                    ))
                }
            }
        }
    }
}
