package com.pridalio.android;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ServiceZone {

    private static final ConcurrentMap<String, ServiceZone> ZONES = new ConcurrentHashMap<>();
    public static final ServiceZone ALPHA = new ServiceZone("ALPHA");
    public static final ServiceZone BETA = new ServiceZone("BETA");
    public static final ServiceZone REAL = new ServiceZone("REAL");

    private final String zoneName;

    private ServiceZone(String name) {
        this.zoneName = name;
        if (ZONES.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Service zone " + name + " has already been defined.");
        }
    }

    public String name() {
        return zoneName;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (getClass() != object.getClass()) {
            return false;
        } else if (this == object) {
            return true;
        }
        final ServiceZone other = (ServiceZone) object;
        return zoneName.equals(other.zoneName);
    }

    @Override
    public int hashCode() {
        return zoneName.hashCode();
    }

    @Override
    public String toString() {
        return zoneName;
    }

    public static ServiceZone toServiceZone(String name, ServiceZone defaultValue) {
        ServiceZone value = ZONES.get(name.toUpperCase());
        return value != null ? value : defaultValue;
    }

    public static ServiceZone valueOf(String name) {
        ServiceZone value = ZONES.get(name.toUpperCase());
        if (value == null) {
            throw new IllegalArgumentException("Unknown service zone constant [" + name + "].");
        }
        return value;
    }

}
