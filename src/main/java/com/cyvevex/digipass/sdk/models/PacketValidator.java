package com.cyvevex.digipass.sdk.models;

/**
 * Structural check of a secure packet: it must at least hold its 4-byte header.
 */
public final class PacketValidator {

    public static void validate(byte[] packet) throws DigipassException {
        if (packet == null || packet.length < 4) {
            throw new DigipassException(-4003);
        }
    }
}
