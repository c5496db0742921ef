package com.valnorix.guard;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client → server: the client's mod-SET hash, its HMAC proof over (nonce ‖ modsSha ‖ rpSha), and its
 * resource-pack set hash.
 *
 * {@code rpSha} may be absent on the wire; it then decodes as empty, and the server checks the MAC over
 * (nonce ‖ modsSha) only. Whether a missing pack hash kicks is gated by {@code checkResourcePacks} +
 * {@code requireResourcePackHash} in config.
 */
public record ResponsePayload(byte[] sha, byte[] mac, byte[] rpSha) implements class_8710 {
	/**
	 * Shared empty array returned when the third field is missing, so rpSha is never null after
	 * decoding.
	 */
	private static final byte[] EMPTY = new byte[0];
	public static final class_8710.class_9154<ResponsePayload> ID =
			new class_8710.class_9154<>(class_2960.method_60655("huataewguard", "response"));
	public static final class_9139<class_9129, ResponsePayload> CODEC =
			class_9139.method_56438(
					(v, buf) -> { buf.method_10813(v.sha()); buf.method_10813(v.mac()); buf.method_10813(v.rpSha()); },
					// Tolerate the rpSha field being absent (a 2-field payload).
					buf -> new ResponsePayload(buf.method_10795(), buf.method_10795(), buf.isReadable() ? buf.method_10795() : EMPTY));

	@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
