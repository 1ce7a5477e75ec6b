/*
 * Keeps one static table from fully qualified class-name strings to Hibernate SessionFactory
 * instances. Each setter takes a single factory and registers it under a fixed group of type
 * names, and getSessionFactory answers lookups by the same string key. All methods share the one
 * map, so a type resolves to a factory only after its group's setter has run. The key sets of the
 * five setters do not overlap, so calling them in any order gives the same table. Calling one
 * setter again with another factory replaces that group's entries.
 */
package com.valmeto.saas.common.id;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;

/**
 * Has only static members, so every caller shares the one registry below.
 */
public class IdGenSessionFactories {
	/**
	 * Keys are class names spelled exactly as in the put calls, and values are whichever factory
	 * was passed most recently for that key. The map starts empty and no method here removes
	 * entries.
	 */
	private static Map<String, SessionFactory> TYPE_SESSION_FACTORY_REGISTRY = new HashMap<String, SessionFactory>();

	/**
	 * Looks up the factory by exact string match, so the caller must pass the full
	 * package-qualified name; a simple name such as "User" finds nothing. HashMap.get returns null
	 * for a key never registered, which includes every key before the matching setter has been
	 * called.
	 */
	public static SessionFactory getSessionFactory(String type) {
		return TYPE_SESSION_FACTORY_REGISTRY.get(type);
	}

	/**
	 * Points every key in this largest group at the same factory sf. A second call with a
	 * different factory overwrites all of these entries, while keys registered by the other
	 * setters keep their current factory.
	 */
	public static void setAppIdGenSessionFactory(SessionFactory sf) {
		// Each put replaces any earlier value for its key. The order of these lines does not
		// change the result, because every key is distinct and all of them get the same sf.
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.SystemInfo", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Role", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Package", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.User", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AclEntry", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.UserGroup", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.UserLogin", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.MSAAccept", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Agent", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AgentConfigCollection", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.OutboundMsgUrl", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Connection", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.JobCount", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.JobRowCount", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.MonitorEntry", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.TaskRun", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DRSTask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DQATask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DSSTask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.MetadataBlob", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.PCSTask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.StructureDiscovery", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.CustomFunc", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.HSchema", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.CustomSource", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Workflow", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DNBWorkflow", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DNBTask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DNBFile", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Dashboard", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DataFile", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.View", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AVSTask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.MasterTemplate", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DITemplate", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.FileRecord", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.UITemplate", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.MTTask", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Connector", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.ApplicationConfigCollection", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Application", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.ConnectionAttrMetadata", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Edition", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.ForgotPassword", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DMaskTask", sf);
		// This key sits in a different package from its neighbours, yet it belongs to this group
		// and not the scheduler group. A lookup for it therefore returns the factory given here,
		// not the one passed to setSchedulerIdGenSessionFactory.
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.scheduler.model.ScheduleBlackout", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.BundleRequest", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.BundleObject", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.BundleObjectMeta", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.DTemplate", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AgentEnv", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.RetirementTaskMdl", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.ReportTaskMdl", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.PurgeTaskMdl", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.BundleObjectAccessCode", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AgentGroup", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.App", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.BusinessService", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.BusinessOperation", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.FWConfig", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.ThrottleLimitCount", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AgentApplicationItem", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.TaskStateVariable", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.Swagger", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.StateStorage", sf);
	}

	/**
	 * Registers a single type under its own factory. Until this runs, getSessionFactory returns
	 * null for that name even if the other groups are already set.
	 */
	public static void setAdIdGenSessionFactory(SessionFactory sf) {
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.addressdoctor.ADTransactionPool", sf);
	}

	/**
	 * Maps both quality-package types to the given sf. Callers can then resolve them independently
	 * of the groups registered elsewhere.
	 */
	public static void setDqIdGenSessionFactory(SessionFactory sf) {
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.quality.PlanData", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.quality.PlanRollup", sf);
	}

	/**
	 * Groups the four listed types under one factory, separate from the group in
	 * setAppIdGenSessionFactory. Passing the same factory to both setters is allowed and simply
	 * makes both groups resolve to it.
	 */
	public static void setLogIdGenSessionFactory(SessionFactory sf) {
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AuditEntry", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.LogEntry", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AgentLogEntry", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.repository.model.AgentMetrics", sf);
	}

	/**
	 * Only the two scheduler types listed here follow this factory. The other scheduler-package
	 * key stays with whatever factory setAppIdGenSessionFactory was last given.
	 */
	public static void setSchedulerIdGenSessionFactory(SessionFactory sf) {
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.scheduler.model.Schedule", sf);
		TYPE_SESSION_FACTORY_REGISTRY.put("com.valmeto.saas.scheduler.model.Job", sf);
	}
}
