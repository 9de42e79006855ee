/*
 * Data model of the stored user: key, device name and MAC, age, gender, weight, height and steps
 * goal, as plain fields with getters and setters.
 */
package io.influx.sport.db.model;

/**
 * The one stored user: the bound device and the profile. A gender of -1 means not chosen yet
 * (1 male, 0 female); UserService.insertOrUpdate copies a gender only above -1.
 */
public class User {

    private String key;
    private String device;
    private String deviceMac;
    private int age;
    /**
     * Starts at -1 so a fresh User reads as gender not chosen. A default of 0 would read as female
     * and be copied over a stored choice.
     */
    private int gender = -1;
    private float weight;
    private float height;
    private int stepsGoal;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getStepsGoal() {
        return stepsGoal;
    }

    public void setStepsGoal(int stepsGoal) {
        this.stepsGoal = stepsGoal;
    }
}
