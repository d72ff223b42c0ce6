/*
 * Plain holder for a respondent's profile: first and last name, gender, marital status, age group,
 * education, occupation, location, residence area, income level and source. Every field is a
 * String that stays null until its setter runs, and each has one getter and one setter with no
 * checks or conversion. The accessor names follow the field names exactly, underscores included,
 * such as getAge_gruop for age_gruop.
 */
package com.galtevik.lightcastledata.model;

public class ProfileData {
    private String first_name;
    private String last_name;
    private String gender;
    private String marital_status;
    private String age_gruop;
    private String education_level;
    private String current_occupation;
    private String location;
    private String residence_area;
    private String income_level;
    /**
     * Like every other field here, read back unchanged by its getter.
     */
    private String source;

    public String getFirst_name() {
        return first_name;
    }

    /**
     * Stores the value as given, with no trimming or null check; every setter below behaves the
     * same way.
     */
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getAge_gruop() {
        return age_gruop;
    }

    public void setAge_gruop(String age_gruop) {
        this.age_gruop = age_gruop;
    }

    public String getEducation_level() {
        return education_level;
    }

    public void setEducation_level(String education_level) {
        this.education_level = education_level;
    }

    public String getCurrent_occupation() {
        return current_occupation;
    }

    public void setCurrent_occupation(String current_occupation) {
        this.current_occupation = current_occupation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResidence_area() {
        return residence_area;
    }

    public void setResidence_area(String residence_area) {
        this.residence_area = residence_area;
    }

    public String getIncome_level() {
        return income_level;
    }

    public void setIncome_level(String income_level) {
        this.income_level = income_level;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
