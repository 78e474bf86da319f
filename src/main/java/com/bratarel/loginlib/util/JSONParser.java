/*
 * Uses one shared Gson instance, built once with an adapter that writes DateTime as its toString
 * text and reads it back through the DateTime string constructor. toJson and fromJson only
 * delegate to that instance.
 */
package com.bratarel.loginlib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * JSON of the API models (Gson). Joda DateTime values are ISO-8601 text.
 */
public class JSONParser {

	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, new DateTimeAdapter())
			.create();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	private static class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

		@Override
		public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Text that is not a parsable ISO date makes the DateTime constructor throw
			// IllegalArgumentException, which fails the whole fromJson call.
			return new DateTime(json.getAsString());
		}
	}
}
