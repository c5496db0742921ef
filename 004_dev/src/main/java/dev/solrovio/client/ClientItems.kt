package dev.solrovio.client

/** Reward stacks are decoded as the gacha screens decode theirs. */
typealias ClientItems = dev.garbevan.client.ClientItems
