/*
 * Finds the device position and fetches the current weather for it. currentWeather takes
 * coordinates and a place label from the device settings when that setting is on, and otherwise
 * from IP geolocation. It then passes the coordinates to fetchWeather, which queries Open-Meteo
 * and keeps the temperature, weather code and day flag. Each request can block for up to 6 seconds
 * on connect and again on read, so these calls cannot run on Android's main thread, where network
 * access throws.
 */
package app.ui

import android.content.Context
import app.device.DeviceInfo
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object WeatherLocator {
  /**
   * A single thread runs submitted tasks one at a time, in the order they were submitted.
   */
  @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()

  /** Position connue (réglage de l'appareil ou géolocalisation IP) puis météo actuelle via l'API Open-Meteo. */
  @Throws(IOException::class, JSONException::class)
  fun currentWeather(context: Context): AmbientWeatherInfo? {
    var lat: Double
    var lon: Double
    var locationName: String
    if (DeviceInfo.useDeviceLocation(context)) {
      // If the device setting is on but no location is stored, no request is made and the method
      // returns null.
      val location = DeviceInfo.getLocation(context) ?: return null
      lat = location.first
      lon = location.second
      locationName = DeviceInfo.getPlaceLabel(context) ?: "—"
    } else {
      val m = URL("http://ip-api.com/json/?fields=status,lat,lon,city,country").openConnection() as HttpURLConnection
      m.requestMethod = "GET"
      m.connectTimeout = 6000; m.readTimeout = 6000
      val position = try {
        val json = m.inputStream.bufferedReader().use { it.readText() }
        val obj = JSONObject(json)
        // Returning from inside try still runs finally, so the connection is still disconnected.
        if (obj.optString("status") != "success") return null
        val city = obj.optString("city", "")
        val country = obj.optString("country", "")
        Triple(
          obj.getDouble("lat"), obj.getDouble("lon"),
          if (city.isBlank()) country else if (country.isBlank()) city else "$city, $country"
        )
      } finally {
        m.disconnect()
      }
      lat = position.first
      lon = position.second
      locationName = position.third
    }
    // A response without a current object also gives null; network and parse errors propagate to
    // the caller.
    val current = fetchWeather(lat, lon) ?: return null
    return AmbientWeatherInfo(
      current.temperatureC,
      current.weatherCode,
      locationName,
      current.isDay
    )
  }

  /** Open-Meteo. Lève une exception en cas d'erreur. */
  @Throws(IOException::class, JSONException::class)
  fun fetchWeather(lat: Double, lon: Double): OpenMeteoCurrent? {
    // Concatenating a Double uses Kotlin's locale-independent toString, so coordinates always use
    // a dot as the decimal separator, for example 48.85.
    val url = URL(
      ("https://api.open-meteo.com/v1/forecast?latitude=" + lat + "&longitude=" + lon) +
        "&current=temperature_2m,weather_code,is_day&timezone=auto"
    )
    val c = url.openConnection() as HttpURLConnection
    c.requestMethod = "GET"
    c.connectTimeout = 6000; c.readTimeout = 6000
    try {
      val json = c.inputStream.bufferedReader().use { it.readText() }
      val current = JSONObject(json).optJSONObject("current") ?: return null
      return OpenMeteoCurrent(
        current.optDouble("temperature_2m").toInt(),
        current.optInt("weather_code", 0),
        current.optInt("is_day", 1) == 1
      )
    } finally {
      c.disconnect()
    }
  }
}
