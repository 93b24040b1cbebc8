// Stand-in for the host platform, written from the project's calls: the kinds of design metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
