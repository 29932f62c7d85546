package app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import app.runtime.ResultHolder
import com.ixvevel.cerystreamv2.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Paramètres › Localisation : lieu saisi (suggestions au fil de la frappe) ou position détectée,
 * utilisé pour la météo, l'heure et le "Lieu" affiché.
 */
class LocationFragment : Fragment() {

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var progressDialog: AppCompatDialog? = null
    @JvmField var locationScroll: ScrollView? = null
    @JvmField var queryInput: EditText? = null
    @JvmField var suggestionAdapter: MultiTypeAdapter? = null
    @JvmField var suggestionList: RecyclerView? = null

    /** Dernières suggestions reçues, filtrées localement pendant la frappe. */
    @JvmField var suggestions: List<PlaceSuggestion> = emptyList()
    @JvmField var selectedLocation: PlaceSuggestion? = null
    /** Vrai pendant que le champ est rempli par le code, pour que la frappe ne relance rien. */
    @JvmField var isBusy = false
    @JvmField var pendingRunnable: Runnable? = null

    /** Même état que suggestions / selectedLocation, sous les noms de l'effacement. */
    @JvmField var placeResults: List<PlaceSuggestion> = emptyList()
    @JvmField var selectedPlace: PlaceSuggestion? = null

    /** Détection relancée une fois la permission accordée. */
    private var pendingRequest: MenuActionDispatcher? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val logger = RemoteLogger.getLogger(ctx)

        locationScroll = view.findViewById(R.id.locationScroll)
        val swLocation = view.findViewById<SwitchCompat>(R.id.swLocationEnabled)
        val tvStatus = view.findViewById<TextView>(R.id.tvLocationStatus)
        val etQuery = view.findViewById<EditText>(R.id.etLocationQuery)
        val rvSuggestions = view.findViewById<RecyclerView>(R.id.rvLocationSuggestions)
        val btnSave = view.findViewById<Button>(R.id.btnLocationSave)
        val btnDetect = view.findViewById<Button>(R.id.btnLocationDetect)
        val btnClear = view.findViewById<Button>(R.id.btnLocationClear)
        queryInput = etQuery
        suggestionList = rvSuggestions

        swLocation.isChecked = DeviceInfo.isSettingEnabled(ctx)
        isBusy = true
        etQuery.setText(DeviceInfo.getPlaceLabel(ctx) ?: "")
        isBusy = false

        val adapter = MultiTypeAdapter(this, SearchResultCallback(this, etQuery, btnSave, 5))
        suggestionAdapter = adapter
        rvSuggestions.layoutManager = LinearLayoutManager(ctx)
        rvSuggestions.adapter = adapter

        swLocation.setOnCheckedChangeListener(LocationToggleListener(ctx, swLocation, logger, tvStatus, btnClear))
        etQuery.addTextChangedListener(SearchTextWatcher(etQuery, this))
        btnSave.setOnClickListener {
            saveTypedPlace(ctx, logger, etQuery.text?.toString() ?: "", SwitchStateUpdater(swLocation, ctx, tvStatus, btnClear, 0))
        }
        btnDetect.setOnClickListener(HosterToggleListener(this, ctx, logger, swLocation, tvStatus, btnClear))
        btnClear.setOnClickListener(LocationClearListener(btnClear, ctx, swLocation, this, etQuery, logger, btnDetect, tvStatus))
        refreshLocationUi(swLocation, ctx, tvStatus, btnClear)

        // Navigation D-pad de haut en bas : interrupteur, champ, suggestions, boutons.
        swLocation.setOnKeyListener(KeyDispatchListener(etQuery, 1, this))
        etQuery.setOnKeyListener(KeyActionListener(swLocation, this, rvSuggestions, btnSave, 1))
        btnSave.setOnKeyListener(KeyNavigationListener(etQuery, this, btnDetect, 3))
        btnDetect.setOnKeyListener(KeyNavigationListener(btnSave, this, btnClear, 2))
        btnClear.setOnKeyListener(KeyDispatchListener(btnDetect, 2, this))

        val scrollOnFocus = ActivityCallback(7, this)
        for (v in listOf(swLocation, etQuery, btnSave, btnDetect, btnClear)) {
            v.setOnFocusChangeListener { focused, hasFocus -> scrollOnFocus.invoke(focused, hasFocus) }
        }
        for (b in listOf(swLocation, btnSave, btnDetect, btnClear)) {
            AppUtils.applyFocusZoom(b, 1.06f, false, null, 28)
        }
    }

    override fun onDestroyView() {
        pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingRunnable = null
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    /** Vrai tant que l'écran est affiché ; les réponses tardives sont alors ignorées. */
    fun isActive(): Boolean = isAdded && !isRemoving && view != null

    /** Fait défiler la page jusqu'à la vue donnée. */
    fun scrollToView(target: View) {
        locationScroll?.post(app.dialog.ActionRunnable(this, 21, target))
    }

    fun clearSuggestions() {
        suggestionAdapter?.setItems(emptyList<PlaceSuggestion>())
        suggestionList?.visibility = View.GONE
    }

    /** Affiche placeResults après un effacement. */
    fun renderPlaceResults() {
        suggestions = placeResults
        selectedLocation = selectedPlace
        if (placeResults.isEmpty()) clearSuggestions() else updateSuggestions(this, placeResults)
    }

    fun E(intent: Intent) = startActivity(intent)

    fun B(): Context = requireContext()

    /** Enregistre le lieu choisi hors du thread principal, puis confirme sur l'écran. */
    fun saveLocation(context: Context, logger: RemoteLogger, suggestion: PlaceSuggestion, onDone: () -> Any?) {
        Thread(LocationSaveTask(suggestion, context, logger, this, onDone)).start()
    }

    /**
     * Lieu saisi : la suggestion choisie est enregistrée telle quelle, sinon le texte est
     * recherché (liste intégrée puis géocodage) avant d'être enregistré.
     */
    private fun saveTypedPlace(context: Context, logger: RemoteLogger, query: String, onDone: () -> Any?) {
        progressDialog?.dismiss()
        progressDialog = AlertDialog.Builder(context)
            .setTitle("Localisation")
            .setMessage("Recherche du lieu…")
            .setCancelable(false)
            .show()
        val selected = selectedLocation
        if (selected != null && selected.label == query.trim()) {
            mainHandler.post(LocationSaveTask(this, selected, context, logger, onDone))
        } else {
            logger.log("INFO", "Location", "Recherche du lieu saisi: $query", null)
            androidx.media3.exoplayer.audio.TaskRunnable(query, this, context, logger, onDone, 5).run()
        }
    }

    /**
     * Détecte la position de l'appareil (GPS ou réseau) et l'enregistre ; onDone rafraîchit
     * l'écran une fois le résultat traité.
     */
    fun requestLocation(context: Context, logger: RemoteLogger, onDone: () -> Any?) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logger.log("INFO", "Location", "Demande de permission de localisation", null)
            pendingRequest = MenuActionDispatcher(context, this, logger, onDone)
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            return
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val onSuccess = ResultHandler(this, context, logger, onDone, 0)
        val onError = ResultHandler(context, this, logger, onDone)
        progressDialog?.dismiss()
        progressDialog = AlertDialog.Builder(context)
            .setTitle("Localisation")
            .setMessage("Détection de la position…")
            .setCancelable(false)
            .show()

        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { runCatching { locationManager.isProviderEnabled(it) }.getOrDefault(false) }
        // La dernière position connue sert de repli si aucune nouvelle ne vient à temps.
        val best = ResultHolder<Location>()
        for (provider in providers) {
            val last = try { locationManager.getLastKnownLocation(provider) } catch (e: SecurityException) { null }
            if (last != null && (best.value == null || last.time > best.value.time)) best.value = last
        }
        val delivered = AtomicBoolean(false)
        val listener = OneShotLocationListener(locationManager, delivered, context, logger, mainHandler, onSuccess, onError)
        logger.log("INFO", "Location", "Détection via ${providers.joinToString()} (dernière connue=${best.value?.provider})", null)
        for (provider in providers) {
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            } catch (e: Exception) {
                logger.log("WARN", "Location", "requestLocationUpdates $provider: ${e.message}", null)
            }
        }
        mainHandler.postDelayed(
            LocationTimeoutTask(delivered, locationManager, listener, best, logger, context, mainHandler, onSuccess, onError),
            if (providers.isEmpty()) 0L else 20000L
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_LOCATION) return
        val request = pendingRequest
        pendingRequest = null
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            request?.invoke()
        } else if (isActive()) {
            AlertDialog.Builder(requireContext())
                .setTitle("Localisation")
                .setMessage("Permission de localisation refusée. Autorisez-la dans les paramètres Android, ou saisissez une ville.")
                .setPositiveButton("Paramètres Android", DialogClickHandler(2, this))
                .setNegativeButton("OK", null)
                .show()
        }
    }

    companion object {
        private const val REQUEST_LOCATION = 4201

        /** Texte d'état et bouton d'effacement selon le lieu enregistré. */
        @JvmStatic
        fun refreshLocationUi(toggle: SwitchCompat, context: Context, status: TextView, clearButton: Button) {
            val saved = DeviceInfo.hasDetectedPosition(context)
            status.text = when {
                !saved -> "Aucun lieu enregistré — lieu et heure VPN / box"
                toggle.isChecked -> "Lieu utilisé : " + DeviceInfo.currentLocationText(context)
                else -> "Lieu enregistré (non utilisé) : " + DeviceInfo.currentLocationText(context)
            }
            clearButton.isClickable = saved
            clearButton.alpha = if (saved) 1.0f else 0.5f
        }

        @JvmStatic
        fun updateSuggestions(fragment: LocationFragment, items: List<PlaceSuggestion>) {
            fragment.suggestionAdapter?.setItems(ArrayList(items))
            fragment.suggestionList?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }

        /** Suggestions déjà reçues qui correspondent au texte saisi. */
        @JvmStatic
        fun findMatches(fragment: LocationFragment, query: String, items: List<PlaceSuggestion>): List<PlaceSuggestion> =
            items.filter { PlaceSearch.matchesCandidate(query, it.label) || PlaceSearch.matchesCandidate(query, it.city) }

        @JvmStatic
        fun filterLocations(fragment: LocationFragment, query: String, items: List<PlaceSuggestion>): List<PlaceSuggestion> =
            findMatches(fragment, query, items)
    }
}
