package com.serotonin.bacnet4j.service.unconfirmed;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bacnet4j library: a vendor's own service. The parameters travel as values in
 * the order of the sender's SequenceDefinition; the receiver names them with its own definition.
 */
public class UnconfirmedPrivateTransferRequest extends UnconfirmedRequestService {

    private final int vendorId;
    private final int serviceNumber;
    private final ArrayList<Encodable> values = new ArrayList<>();

    public UnconfirmedPrivateTransferRequest(int vendorId, int serviceNumber, Sequence serviceParameters) {
        this.vendorId = vendorId;
        this.serviceNumber = serviceNumber;
        for (SequenceDefinition.ElementSpecification element : serviceParameters.getDefinition().getElements()) {
            values.add(serviceParameters.getValues().get(element.getId()));
        }
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getServiceNumber() {
        return serviceNumber;
    }

    /**
     * Names the values in order with the elements of the definition.
     */
    public Sequence getServiceParameters(SequenceDefinition definition) {
        Map<String, Encodable> named = new HashMap<>();
        List<SequenceDefinition.ElementSpecification> elements = definition.getElements();
        for (int i = 0; i < elements.size() && i < values.size(); i++) {
            named.put(elements.get(i).getId(), values.get(i));
        }
        return new Sequence(definition, named);
    }
}
