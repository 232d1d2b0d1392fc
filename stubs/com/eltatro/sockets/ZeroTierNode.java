package com.eltatro.sockets;

/** Stands for libzt's ZeroTierNode; the runtime drives the node through EltaTroNative and keeps this as its handle. */
public class ZeroTierNode {
}
