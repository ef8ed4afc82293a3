package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's profile: a Facebook user's public fields.
 */
public class Profile {

	private final String id_;
	private final String name_;
	private final String firstName_;
	private final String lastName_;
	private final String gender_;
	private final String picture_;

	public Profile(String id, String name, String firstName, String lastName, String gender, String picture) {
		id_ = id;
		name_ = name;
		firstName_ = firstName;
		lastName_ = lastName;
		gender_ = gender;
		picture_ = picture;
	}

	public String getId() { return id_; }
	public String getName() { return name_; }
	public String getFirstName() { return firstName_; }
	public String getLastName() { return lastName_; }
	public String getGender() { return gender_; }
	public String getPicture() { return picture_; }
}
