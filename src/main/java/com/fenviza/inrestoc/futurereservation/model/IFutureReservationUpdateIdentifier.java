package com.fenviza.inrestoc.futurereservation.model;

/**
 * Marks the model whose observers get an android.os.Message per update: what 6500 with the sorted
 * reservation list, 6501 with an error message, 6502 with the cancel response message and 6503
 * with the cancelling progress message.
 */
public interface IFutureReservationUpdateIdentifier {
}
