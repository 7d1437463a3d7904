// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.data.postgres;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.UUID;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.data.DataObject;
import org.bluesky.blueprint.data.DataObjectAttribute;

/**
 * Keeps the data objects of one domain in PostgreSQL, through a HikariCP pool. Each object type has
 * a table named after it, with a bpid primary key and a column per attribute.
 */
public class DataContainerPostgres extends Container
{
   private final String domain;
   private HikariDataSource pool;

   public DataContainerPostgres(String a_domain, int a_operators) {
      domain = a_domain;
   }

   /**
    * @return the data container of that domain, or null when there is none
    */
   public static DataContainerPostgres forDomain(String a_domain) {
      for (Container c : getContainers()) {
         if (c instanceof DataContainerPostgres && ((DataContainerPostgres) c).domain.equals(a_domain))
            return (DataContainerPostgres) c;
      }
      return null;
   }

   public void setup(String a_url, String a_user, String a_password, int a_poolSize) {
      HikariConfig config = new HikariConfig();
      config.setJdbcUrl(a_url);
      config.setUsername(a_user);
      config.setPassword(a_password);
      config.setMaximumPoolSize(a_poolSize);
      pool = new HikariDataSource(config);
   }

   public Connection getConnection() throws SQLException {
      return pool.getConnection();
   }

   /**
    * @return true only when the table was made now, false when it was there already
    */
   public boolean createTable(DataObject a_object) throws SQLException {
      String ret = "create table " + a_object.getName() + " (bpid varchar(36) primary key";
      for (DataObjectAttribute a : a_object.getAttributeMetaData()) {
         ret += ", " + a.getName() + " " + switch (a.getType()) {
            case STRING -> "varchar(" + a.getSize() + ")";
            case INTEGER -> "integer";
            case FLOAT -> "double precision";
            case DATE -> "date";
            case TIME -> "time";
         };
      }
      try (Connection con = getConnection(); Statement st = con.createStatement()) {
         st.execute(ret + ")");
         return true;
      } catch (SQLException e) {
         // 42P07: duplicate_table
         if ("42P07".equals(e.getSQLState()))
            return false;
         throw e;
      }
   }

   public void insertObject(DataObject a_object) throws SQLException {
      if (a_object.getBPID() == null)
         a_object.setBPID(UUID.randomUUID().toString());
      String columns = "bpid";
      String marks = "?";
      for (DataObjectAttribute a : a_object.getAttributeMetaData()) {
         columns += ", " + a.getName();
         marks += ", ?";
      }
      try (Connection con = getConnection();
            PreparedStatement ps = con.prepareStatement("insert into " + a_object.getName() + " (" + columns + ") values (" + marks + ")")) {
         ps.setString(1, a_object.getBPID());
         int i = 2;
         for (DataObjectAttribute a : a_object.getAttributeMetaData()) {
            ps.setObject(i++, a_object.getAttribute(a.getName()));
         }
         ps.executeUpdate();
      }
   }

   /**
    * @return every stored object of the given object's type
    */
   public ArrayList<DataObject> selectAll(DataObject a_type) throws SQLException {
      ArrayList<DataObject> ret = new ArrayList<DataObject>();
      try (Connection con = getConnection();
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("select * from " + a_type.getName())) {
         while (rs.next()) {
            DataObject o = a_type.CreateDataObject(rs.getString("bpid"));
            for (DataObjectAttribute a : a_type.getAttributeMetaData()) {
               o.setAttribute(a.getName(), rs.getObject(a.getName()));
            }
            ret.add(o);
         }
      }
      return ret;
   }
}
