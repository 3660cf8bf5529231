package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.View;

/**
 * The home page: the number of vehicles and the way to their list.
 */
public interface HomeView extends View {

    long getVehicleCount();

    void setVehicleCount(long vehicleCount);
}
