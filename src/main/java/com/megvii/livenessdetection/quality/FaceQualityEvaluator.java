/*
 * Scores one face frame from 0 to 100 against a DetectionConfig and writes the score into the
 * FaceInfo, optionally smoothed as the minimum of the last five scores. The score multiplies curve
 * values from computeQualityCurve, one per attribute, and then applies fixed penalties. reset
 * picks the smoothing mode and clears the five-slot window that successive assessQuality calls
 * share. Static helpers build timestamps and device info, read files, hex-encode SHA-1 digests and
 * load native libraries.
 */
package com.megvii.livenessdetection.quality;

import android.os.Build;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceQualityEvaluator
{
  /**
   * Ring buffer of recent quality scores; windowIndex modulo 5 picks the slot to overwrite next.
   */
  private float[] qualityWindow = new float[5];
  private int windowIndex = 0;
  private boolean smoothingEnabled = false;
  
  /**
   * Doubles the absolute value (capped at 1) and the threshold (capped at 0.999), so a value equal
   * to the threshold still scores 0.8; e.g. yaw 0.1 with threshold 0.2 becomes curve(0.2, 0.4) ≈
   * 0.93.
   */
  private float smoothScore(float value, float threshold, float weight)
  {
    return computeQualityCurve(Math.min(2.0F * Math.abs(value), 1.0F), Math.min(2.0F * threshold, 0.999F));
  }
  
  private static void closeQuietly(InputStream stream)
  {
    if (stream != null) {
      try
      {
        stream.close();
      }
      catch (IOException e) {}
    }
  }
  
  // Maps a normalized value onto a score of at most 1, shaped by the threshold clamped to [0.001, 0.999].
  private static float computeQualityCurve(float value, float threshold)
  {
    if (threshold > 0.999F) {
      threshold = 0.999F;
    } else if (threshold < 0.001F) {
      threshold = 0.001F;
    }
    // With t = 1 - threshold, the coefficient makes the quadratic give 1 at value 0, exactly 0.8
    // at value == threshold and 0 at value 1; e.g. threshold 0.5 gives coefficient -1.2, and value
    // 0.5 yields 0.5*2.2 - 1.2*0.25 = 0.8.
    float inverse = 1.0F - value;
    float inverseThreshold = 1.0F - threshold;
    float coefficient = (0.8F / inverseThreshold - 1.0F) / (inverseThreshold - 1.0F);
    return Math.min(1.0F, inverse * (1.0F - coefficient) + coefficient * inverse * inverse);
  }
  
  public static String currentTimestamp()
  {
    // Fourteen-digit local timestamp running from year down to seconds.
    return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
  }
  
  public static JSONObject deviceInfo()
  {
    JSONObject info = new JSONObject();
    try
    {
      info.put("version", Build.VERSION.SDK_INT);
      info.put("release", Build.VERSION.RELEASE);
      info.put("model", Build.MODEL);
      info.put("brand", Build.BRAND);
      info.put("manufacturer", Build.MANUFACTURER);
      info.put("arch", Build.CPU_ABI);
      info.put("fingerprint", Build.FINGERPRINT);
      return info;
    }
    catch (JSONException e)
    {
    }
    // Reached only when a JSONException is thrown, so callers get null rather than a partial
    // object.
    return null;
  }
  
  public void assessQuality(FaceInfo faceInfo, DetectionConfig config)
  {
    if (faceInfo == null)
    {
      // A missing face enters the window as 0, which keeps the smoothed minimum at 0 until that
      // slot is overwritten five writes later; the FaceInfo fields are not touched.
      if (this.smoothingEnabled)
      {
        this.qualityWindow[(this.windowIndex++ % 5)] = 0.0F;
      }
      return;
    }
    // Brightness is scored by its distance from the middle of the configured range, divided by
    // 255, against half the range width, so brightness at either edge of the range scores 0.8.
    float brightnessOffset = Math.abs(faceInfo.brightness - (config.minBrightness + config.maxBrightness) / 2) / 255.0F;
    float brightnessRange = (config.maxBrightness - config.minBrightness) / 2 / 255.0F;
    // The smaller eye height/width ratio is subtracted from 1, so the more closed eye decides the
    // eye factor. Each landmark detection at or below 0.5 halves the score.
    float score = 1.0F * smoothScore(faceInfo.gaussianBlur, config.gaussianBlur, 0.5F) * smoothScore(faceInfo.motionBlur, config.motionBlur, 0.5F) * smoothScore(faceInfo.yaw, config.yawAngle, 0.5F) * smoothScore(faceInfo.pitch, config.pitchAngle, 0.5F) * computeQualityCurve(1.0F - Math.min(faceInfo.leftEyeHWRatio, faceInfo.rightEyeHWRatio), 1.0F - config.eyeOpenThreshold) * computeQualityCurve(faceInfo.mouthHWRatio, config.mouthOpenThreshold) * smoothScore(brightnessOffset, brightnessRange, 0.5F) * (faceInfo.eyeLeftDet > 0.5D ? 1.0F : 0.5F);
    // Integrity not above the configured value multiplies the score by 0.2; e.g. an otherwise
    // perfect frame with low integrity scores 20.
    float quality = (faceInfo.eyeRightDet > 0.5D ? 1.0F : 0.5F) * score * (faceInfo.mouthDet > 0.5D ? 1.0F : 0.5F) * 100.0F * (faceInfo.integrity > config.integrity ? 1.0F : 0.2F);
    // A face with no size rect or one narrower than minFaceSize gets 0, whatever the other factors
    // are.
    if ((faceInfo.faceSize == null) || (faceInfo.faceSize.width() < config.minFaceSize)) {
      quality = 0.0F;
    }
    if (this.smoothingEnabled)
    {
      this.qualityWindow[(this.windowIndex++ % 5)] = quality;
      faceInfo.faceQuality = quality;
      // Takes the minimum over all five slots. Slots not written since reset hold 0, so
      // smoothQuality stays 0 until five frames have been scored.
      float minimum = 100.0F;
      for (float value : this.qualityWindow)
      {
        if (!(value < minimum)) {
          value = minimum;
        }
        minimum = value;
      }
      faceInfo.smoothQuality = minimum;
    }
    else
    {
      faceInfo.faceQuality = quality;
      faceInfo.smoothQuality = quality;
    }
  }
  
  public synchronized void reset(boolean smoothing)
  {
    // Also zeroes the window and index so that scores from before the reset can't pull down the
    // next minimum.
    this.smoothingEnabled = smoothing;
    for (int i = 0; i < 5; i++) {
      this.qualityWindow[i] = 0.0F;
    }
    this.windowIndex = 0;
  }
  
  public static byte[] readFileBytes(String path)
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    InputStream input = null;
    try
    {
      // Reads the whole file in 1 KB chunks. Any IOException, including a missing file, returns
      // null, and the input stream is closed in every case.
      input = new FileInputStream(path);
      int read;
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
      output.close();
    }
    catch (IOException e)
    {
      return null;
    }
    finally
    {
      closeQuietly(input);
    }
    return output.toByteArray();
  }
  
  public static String sha1Hex(byte[] data)
  {
    try
    {
      // "SHA" is the JCA name for SHA-1, which gives 20 bytes and so 40 uppercase hex characters.
      MessageDigest digest = MessageDigest.getInstance("SHA");
      digest.update(data);
      byte[] hash = digest.digest();
      StringBuilder builder = new StringBuilder();
      int length = hash.length;
      for (int j = 0;; j++)
      {
        if (j >= length) {
          return builder.toString().toUpperCase();
        }
        byte value = hash[j];
        String str = Integer.toHexString(value & 0xFF);
        // Integer.toHexString drops the leading zero for bytes below 0x10 (0x0A gives "a"), so a
        // "0" is prepended.
        if (str.length() == 2)
        {
          builder.append(str);
        }
        else
        {
          builder.append("0");
          builder.append(str);
        }
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static boolean loadLibrary(String path)
  {
    boolean loaded = false;
    // Returns true only if path is non-null and System.load, which needs an absolute path,
    // succeeds; a link failure is logged and reported as false instead of thrown.
    if (path != null)
    {
      try
      {
        System.load(path);
        loaded = true;
      }
      catch (UnsatisfiedLinkError e)
      {
        Logger.log("load dynamic library failed, please check library path");
      }
    }
    return loaded;
  }
}
