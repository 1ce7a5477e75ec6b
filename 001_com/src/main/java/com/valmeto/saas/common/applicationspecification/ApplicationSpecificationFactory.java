/*
 * Turns YAML text, streams or files into ApplicationSpecification beans, checks them against their
 * Bean Validation constraints, and writes them back out as YAML. Loading does not validate, so
 * callers run validateAppSpec or isAppSpecValid as a separate step. Dumping goes through a custom
 * Representer that orders properties by FieldPresentationOrder, and the server variant also drops
 * null-valued properties.
 */
package com.valmeto.saas.common.applicationspecification;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.log4j.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class ApplicationSpecificationFactory {
	
	private static final Logger log = Logger.getLogger(ApplicationSpecificationFactory.class);

	/**
	 * Built once and shared by every call; both validation methods use the same validator.
	 */
	private static final ValidatorFactory vf = Validation.buildDefaultValidatorFactory();
	private static final Validator validator = vf.getValidator();

	/**
	 * Reads from the caller's stream without closing it; the caller keeps ownership.
	 */
	public static ApplicationSpecification createAppSpecFromYaml(InputStream yamlInputStream) {
		return (ApplicationSpecification) getNewYamlInstance().load(yamlInputStream);
	}

	/**
	 * This overload opens the file itself and closes it through try-with-resources, even when
	 * parsing fails.
	 */
	public static ApplicationSpecification createAppSpecFromYaml(Path yamlFile) throws IOException {
		try (InputStream inputStream = Files.newInputStream(yamlFile)) {
			return (ApplicationSpecification) getNewYamlInstance().load(inputStream);		
		}
	}
		
	public static ApplicationSpecification createAppSpecFromYaml(String yamlData) throws IOException {
		return (ApplicationSpecification) getNewYamlInstance().load(yamlData);
	}

	/**
	 * Every violation is logged, but the thrown exception takes its message from the first
	 * violation the set iterates over and carries the whole set.
	 */
	public static void validateAppSpec(ApplicationSpecification appSpec) {
		
		// throw new ConstraintViolationException with list of ConstraintViolation<ApplicationSpecification>
		// for each invalid field in the appSpec
		
		Set<ConstraintViolation<ApplicationSpecification>> cvs = validator.validate(appSpec);		
		if (!cvs.isEmpty()) {
			ConstraintViolationException e = null;
			for (ConstraintViolation<ApplicationSpecification> v : cvs) {
				String violationMsg = convertConstraintViolationToString(v);
				if (e == null) {
					e = new ConstraintViolationException(violationMsg, cvs);
				}
				log.error(violationMsg);
			}
			throw e;
		}		
	}
	
	/**
	 * Runs the same checks as validateAppSpec without logging or throwing.
	 */
	public static boolean isAppSpecValid(ApplicationSpecification appSpec) {
		Set<ConstraintViolation<ApplicationSpecification>> cvs = validator.validate(appSpec);		
		return cvs.isEmpty();
	}
	
	public static String dumpAppSpecYaml(ApplicationSpecification appSpec) {
		Yaml yaml = new Yaml(new ApplicationSpecificationRepresenter());
		// Tag.MAP writes the root as a plain mapping with no class tag, in block style.
		return yaml.dumpAs(appSpec, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
	}
	
	/**
	 * The spec as the cloud sends it: the same dump without the entries that hold no value.
	 */
	public static String dumpAppSpecYamlForServer(ApplicationSpecification appSpec) {
		Yaml yaml = new Yaml(new ApplicationSpecificationRepresenter() {
			@Override
			protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
				// Returning null for a null value leaves that key out entirely, so an unset
				// appType, for example, produces no appType line.
				return propertyValue == null ? null : super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
			}
		});
		return yaml.dumpAs(appSpec, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
	}

	private static class ApplicationSpecificationRepresenter extends Representer {

		@Override
		protected Set<Property> getProperties(@SuppressWarnings("rawtypes") Class<? extends Object> type) {
			// Matches ApplicationSpecification itself; other bean types keep the default property
			// order.
			if (type.isAssignableFrom(ApplicationSpecification.class)) {
				Set<Property> standard = super.getProperties(type);
				// The TreeSet drops a property only when the comparator returns 0, which happens
				// only for equal names.
				Set<Property> sorted = new TreeSet<Property>(new ApplicationSpecificationDumpComparator());
				sorted.addAll(standard);
				return sorted;
			}
			return super.getProperties(type);
		}		
	}

	private static class ApplicationSpecificationDumpComparator implements Comparator<Property> {

		@Override
		public int compare(Property o1, Property o2) {
			// Walks the order list and lets the first name that either side holds decide; for
			// "version" against "ports", "version" comes up first, so it sorts first. Two unlisted
			// properties fall back to Property's own name order.
			for (String name : ApplicationSpecification.FieldPresentationOrder) { 
				int c = compareByName(o1, o2, name); 
				if (c != 0) {
					return c;
				}
			}
			return o1.compareTo(o2);
		}

		private static int compareByName(Property o1, Property o2, String name) {
			if (o1.getName().equals(name)) {
				return -1;
			}
			else 
			if (o2.getName().equals(name)) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	
	private static Yaml getNewYamlInstance() {		
		return new Yaml(new Constructor(ApplicationSpecification.class));
	}

	/**
	 * Produces text such as "name: must not contain whitespace characters".
	 */
	private static String convertConstraintViolationToString(ConstraintViolation<?> v) {
		return String.format("%s: %s", v.getPropertyPath(), v.getMessage());
	}

}
