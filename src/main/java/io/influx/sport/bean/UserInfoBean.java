/*
 * Holds the current watch and profile in one process-wide instance that screens share through
 * getInstance(). Values live in memory only, and the setters take no lock.
 */
package io.influx.sport.bean;

import android.bluetooth.BluetoothDevice;

/**
 * The current watch and profile, held in memory for the screens: the bound MAC, the connected
 * BluetoothDevice, gender (1 male, 0 female), height, weight and steps goal.
 */
public class UserInfoBean {

    /**
     * AppHost clears this static field by reflection between tests, so renaming it breaks those
     * tests.
     */
    private static UserInfoBean instance;

    private String mac;
    private BluetoothDevice device;
    /**
     * The default is 0, which this class reads as female. User uses -1 for a gender not yet
     * chosen.
     */
    private int gender;
    private float height;
    private float weight;
    private int stepsGoal;

    /**
     * Synchronized so that two threads calling this at once cannot each create an instance.
     */
    public synchronized static UserInfoBean getInstance() {
        if (instance == null) instance = new UserInfoBean();
        return instance;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setStepsGoal(int stepsGoal) {
        this.stepsGoal = stepsGoal;
    }
}
