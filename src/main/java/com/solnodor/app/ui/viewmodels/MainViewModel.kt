/*
 * Exposes MainRepository calls to the UI as LiveData; each liveData builder runs its repository
 * call when the returned LiveData becomes active and emits that one result, which may be null.
 * Recent destinations instead forward a LiveData supplied by the repository, and saving one is
 * launched on the IO dispatcher without returning anything. calculateDistance works locally: it
 * measures the distance between two locations, snaps it to a multiple of 50 m and derives an
 * integer time estimate and a text label from that one value.
 */
package com.solnodor.app.ui.viewmodels

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.solnodor.app.domain.entities.CancelTravel
import com.solnodor.app.domain.entities.CancelTravelResponse
import com.solnodor.app.domain.entities.CurrentTravelDataResponse
import com.solnodor.app.domain.entities.RecentDestination
import com.solnodor.app.domain.entities.RegisterResponse
import com.solnodor.app.domain.entities.Travel
import com.solnodor.app.domain.entities.TravelResponse
import com.solnodor.app.domain.entities.base.BaseOption
import com.solnodor.app.domain.entities.maps.NearbyPlaceLatLngResponse
import com.solnodor.app.domain.entities.maps.NearbySearchResponse
import com.solnodor.app.domain.entities.maps.RouteResponse
import com.solnodor.app.domain.entities.responses.CancelTravelReasonResponse
import com.solnodor.app.domain.entities.responses.ValidateDataCouponResponses
import com.solnodor.app.domain.repositories.MainRepository
import com.solnodor.app.ui.viewmodels.base.BaseViewModel
import com.solnodor.app.utils.helpers.ArreLog
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel(private val mainRepository: MainRepository) : BaseViewModel() {

    /**
     * Runtime simple class name, used as the log tag in calculateDistance.
     */
    private val TAG = javaClass.simpleName

    /**
     * Push notifications
     */

    fun registerPush(firebaseToken: String): LiveData<RegisterResponse?> = liveData {
        emit(mainRepository.registerPush(firebaseToken))
    }

    /**
     * Maps
     */

    fun getRoute(
        origin: String,
        destination: String,
        key: String
    ): LiveData<RouteResponse?> = liveData {
        emit(mainRepository.getRoute(origin,destination,key))
    }
    fun getNearbyPlaces(query:String,latitude: Double?,longitude:Double?): LiveData<NearbySearchResponse?> = liveData {
        emit(mainRepository.getNearbyPlaces(query,latitude,longitude))
    }
    fun getPlaceLocation(id:String): LiveData<NearbyPlaceLatLngResponse?> = liveData {
        emit(mainRepository.getPlaceLocation(id))
    }

    /**
     * Recent destinations
     */

    fun getRecentDestinations(): LiveData<List<RecentDestination>> = liveData {
        // When the repository returns null nothing is ever emitted; otherwise every value of the
        // repository's LiveData is passed through.
        mainRepository.getRecentDestinations()?.also { emitSource(it) }
    }

    fun saveRecentDestination(destination: RecentDestination) {
        // Launched in viewModelScope, so the save is cancelled if the ViewModel is cleared first;
        // callers get no completion signal.
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.saveRecentDestination(destination)
        }
    }

    /**
     * Travel Api
     */
    fun requestTravel(travel: Travel): LiveData<TravelResponse?> = liveData {
        emit(mainRepository.requestTravel(travel))
    }

    fun cancelTravel(travel: CancelTravel): LiveData<CancelTravelResponse?> = liveData {
        emit(mainRepository.cancelTravel(travel))
    }

    fun currentTravel(): LiveData<CurrentTravelDataResponse?> = liveData {
        emit(mainRepository.currentTravel())
    }

    fun cancelReason(
        uuid: String,
        reason: BaseOption
    ): LiveData<CancelTravelReasonResponse?> = liveData {
        emit(mainRepository.cancelTravelReason(uuid, reason))
    }
    
    fun sharedTravel(
        accessCode: String
    ): LiveData<CurrentTravelDataResponse?> = liveData {
        emit(mainRepository.sharedTravel(accessCode))
    }
    fun validateCoupon(coupon:String,latitude: Double,longitude: Double):LiveData<ValidateDataCouponResponses?> = liveData {
        emit(mainRepository.coupon(coupon,latitude,longitude))
    }
    
    fun calculateDistance(location1: Location, location2: Location): Pair<Int, String> {
        
        ArreLog.d(
            TAG,
            "location1 ${location1.latitude},${location1.longitude}"
        )

        ArreLog.d(
            TAG,
            "location2 ${location2.latitude},${location2.longitude}"
        )

        // distanceTo gives metres as a Float; toInt drops the fraction, so 1234.7 becomes 1234.
        val distance = location1.distanceTo(location2).toInt()

        val newDistance = roundUp(distance)

        // Both values come from the snapped distance, e.g. 1234 m becomes 1200, giving 3 and "1.20
        // km.".
        return Pair(distanceToTime(newDistance), distanceToHuman(newDistance))
    }

    private fun distanceToHuman(distance: Int): String {
        return when {
            distance >= 1000 -> {
                val number = distance / 1000.0
                // The pattern groups thousands and always prints two decimals, with separators
                // from the default locale, so 1500 m gives "1.50 km.".
                val formatter = DecimalFormat("#,###.00")

                formatter.format(number) + " km."
            }
            // Distances under 1000 stay in metres with no decimals, e.g. "950 mts.".
            distance < 1000 -> {
                "$distance mts."
            }
            else -> {
                "NaN"
            }
        }
    }

    private fun distanceToTime(distance: Int): Int {
        // Integer division happens before the multiplication, so anything under 200 m gives 0;
        // 1200 gives 1200/200=6, 6*30=180, 180/60=3.
        return (distance / 200) * 30 / 60
    }

    private fun roundUp(n: Int): Int {
        // Adds 4 then truncates to a multiple of 50, so only values within 4 of the next multiple
        // move up: 46 gives 50, 45 gives 0, 1238 gives 1200.
        return (n + 4) / 50 * 50
    }
}
