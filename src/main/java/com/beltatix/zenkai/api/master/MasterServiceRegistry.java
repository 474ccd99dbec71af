package com.beltatix.zenkai.api.master;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.master.MasterService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registro en runtime de los servicios por maestro (los contribuyen addons que
 * expongan una habilidad): se registra una vez al cargar y se consulta barato.
 */
public final class MasterServiceRegistry {

    private MasterServiceRegistry() {}

    private static final Map<String, List<MasterService>> BY_MASTER = new ConcurrentHashMap<>();

    /**
     * Registra un servicio para un maestro concreto. No admite duplicados de
     * {@code id} dentro del mismo maestro (se ignora y avisa).
     */
    public static void register(String masterId, MasterService service) {
        // The list is a CopyOnWriteArrayList so forMaster can copy it while another thread
        // appends, without a ConcurrentModificationException.
        List<MasterService> list = BY_MASTER.computeIfAbsent(masterId, k -> new CopyOnWriteArrayList<>());
        for (MasterService s : list) {
            if (s.id().equals(service.id())) {
                Zenkai.LOGGER.warn("[Zenkai] El maestro {} ya tiene un servicio con id {}: se ignora el nuevo.",
                        masterId, service.id());
                return;
            }
        }
        list.add(service);
    }

    /** Servicios registrados para un maestro concreto (puede estar vacío). */
    public static List<MasterService> forMaster(String masterId) {
        List<MasterService> list = BY_MASTER.get(masterId);
        // Callers get a copy, so changing it never touches the registry. An unknown master gives
        // an immutable empty list, not null.
        return list == null ? List.of() : new ArrayList<>(list);
    }
}
