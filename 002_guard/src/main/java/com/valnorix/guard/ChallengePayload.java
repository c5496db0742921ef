/*
 * Carries the server's random challenge nonce to the client as a play payload; ID names the
 * channel, and CODEC turns the nonce into bytes and back again.
 */
package com.valnorix.guard;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: a random nonce the client must answer. */
public record ChallengePayload(byte[] nonce) implements class_8710 {
	public static final class_8710.class_9154<ChallengePayload> ID =
			new class_8710.class_9154<>(class_2960.method_60655("huataewguard", "challenge"));
	/**
	 * Only the nonce is encoded, and the write and the read must stay in the same order.
	 */
	public static final class_9139<class_9129, ChallengePayload> CODEC =
			class_9139.method_56438((v, buf) -> buf.method_10813(v.nonce()), buf -> new ChallengePayload(buf.method_10795()));

	@Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
