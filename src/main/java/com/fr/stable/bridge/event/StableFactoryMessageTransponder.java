package com.fr.stable.bridge.event;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Passes re-injection requests to the producers of a resource type, and change notices to its
 * customers.
 */
public class StableFactoryMessageTransponder {
    private static final StableFactoryMessageTransponder INSTANCE = new StableFactoryMessageTransponder();

    /**
     * Both maps get a set for every type in the constructor and are not changed afterwards, so
     * get(type) never returns null.
     */
    private Map<StableFactoryResourceType, Set<StableFactoryProducer>> producers = new EnumMap<StableFactoryResourceType, Set<StableFactoryProducer>>(StableFactoryResourceType.class);
    private Map<StableFactoryResourceType, Set<StableFactoryCustomer>> customers = new EnumMap<StableFactoryResourceType, Set<StableFactoryCustomer>>(StableFactoryResourceType.class);

    private StableFactoryMessageTransponder() {
        for (StableFactoryResourceType type : StableFactoryResourceType.values()) {
            // With copy-on-write sets, callbacks may add or remove producers and customers while a
            // loop runs. The loop sees the set as it was when it began.
            producers.put(type, new CopyOnWriteArraySet<StableFactoryProducer>());
            customers.put(type, new CopyOnWriteArraySet<StableFactoryCustomer>());
        }
    }

    public static StableFactoryMessageTransponder getInstance() {
        return INSTANCE;
    }

    public void addProducer(StableFactoryProducer producer, StableFactoryResourceType[] types) {
        for (StableFactoryResourceType type : types) {
            // Adding the same producer to a type again keeps a single entry.
            producers.get(type).add(producer);
        }
    }

    public void removeProducer(StableFactoryProducer producer) {
        // Removes the producer from every type, whichever types it was added under.
        for (Set<StableFactoryProducer> set : producers.values()) {
            set.remove(producer);
        }
    }

    public void addCustomer(StableFactoryCustomer customer, StableFactoryResourceType[] types) {
        for (StableFactoryResourceType type : types) {
            customers.get(type).add(customer);
        }
    }

    /**
     * Asks every producer of the type to register its resources again (e.g. after extensions
     * that add files have come in).
     */
    public void reInject(StableFactoryResourceType type) {
        for (StableFactoryProducer producer : producers.get(type)) {
            producer.reInject(type);
        }
    }

    /**
     * Tells every customer of the type that its resources have changed.
     */
    public void resourceUpdated(StableFactoryResourceType type) {
        for (StableFactoryCustomer customer : customers.get(type)) {
            customer.resourceUpdated(type);
        }
    }
}
