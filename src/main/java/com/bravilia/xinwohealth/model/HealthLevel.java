package com.bravilia.xinwohealth.model;

/**
 * Grades a test result with an integer code per constant; parseInt maps 1, 2 and 3 back, anything
 * else to Invalid.
 */
public enum HealthLevel {
	Good(1),
	Caution(2),
	Abnormal(3),
	Invalid(-1);

	private int value;

	private HealthLevel(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public HealthLevel parseInt(int level){
		switch(level){
			case 1:
				return Good;
			case 2:
				return Caution;
			case 3:
				return Abnormal;
			default:
				return Invalid;
		}
	}
}
