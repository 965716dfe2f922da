/*
 * Holds one signer: five row values and the signature-gesture key are fixed at construction, while
 * the gesture itself stays null until setGesture is called, so a null getGesture means it has not
 * been supplied yet.
 */
package net.allelio.adroid.petition;

import android.gesture.Gesture;

/**
 * One signer: a row of the petition table, and the signature gesture once the store has it.
 */
public class PetitionData {

    private final long id;
    private final String name;
    private final String phone;
    private final String email;
    private final String address;
    /**
     * Key under which the signature gesture is filed; it is text, like the signature-id column the
     * provider creates.
     */
    private final String gestureId;
    private Gesture gesture;

    public PetitionData(long id, String name, String phone, String email, String address,
            String gestureId) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.gestureId = gestureId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String gestureId() {
        return gestureId;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }
}
