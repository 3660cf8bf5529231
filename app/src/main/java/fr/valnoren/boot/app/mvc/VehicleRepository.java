package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.data.repository.InMemoryRepository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Repository;

/**
 * The vehicles, kept in memory. It hands out copies, so an edition that is not saved leaves the stored vehicle as it was;
 * saving replaces the vehicle of the same uid in place, or adds it under a new uid.
 */
@Repository
public class VehicleRepository extends InMemoryRepository<Vehicle> {

    private final List<Vehicle> vehicles;

    public VehicleRepository() {
        this(new CopyOnWriteArrayList<>(List.of(new Vehicle("1", "City car", 4, true, 250), new Vehicle("2", "Van", 9, false, null))));
    }

    private VehicleRepository(List<Vehicle> vehicles) {
        super(vehicles);
        this.vehicles = vehicles;
    }

    @Override
    public Optional<Vehicle> findItem(String id) {
        return super.findItem(id).map(Vehicle::copy);
    }

    @Override
    public synchronized Vehicle saveItem(Vehicle item) {
        if (item.getUid() == null || item.getUid().isEmpty()) {
            item.setUid(UUID.randomUUID().toString());
        }
        for (int i = 0; i < vehicles.size(); i++) {
            if (item.getUid().equals(vehicles.get(i).getUid())) {
                vehicles.set(i, item.copy());
                return item;
            }
        }
        return super.saveItem(item.copy());
    }
}
