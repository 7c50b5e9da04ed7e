package sedi.android.bourse;

/**
 * Who offers an order: the dispatch service (Default), the driver's group, or a customer app.
 */
public enum OrderProviderType {
    Default, DriverGroup, DriverClient
}
