package com.nornezo.vmap.model;

/**
 * The Extensions of a VMAP AdBreak; nothing reads them.
 */
public class Extensions {
}
