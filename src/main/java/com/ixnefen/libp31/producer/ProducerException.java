/*
 * Unchecked exception with no members, caught by trySetTorch.
 */
package com.ixnefen.libp31.producer;

class ProducerException extends RuntimeException {
}
