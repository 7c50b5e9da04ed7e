package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.HourTravel;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

/**
 * Коллекция услуг почасовой стоимости
 */
public class HourTravelCollection extends ServiceCollectionBase<HourTravel> {

  /**
   * Создание
   * @param parameters Параметры
   * @throws Exception Ошибка разбора услуг
   */
  public HourTravelCollection(QueryList<RawTariffParameter> parameters) throws Exception {
    // Если значение не задано
    if (parameters == null)
      throw new NullPointerException("parameters");

    // Разбираем каждый сырой параметр
    for (RawTariffParameter dictionary : parameters.Where(new IWhere<RawTariffParameter>() {
      @Override
      public boolean Condition(RawTariffParameter dictionary) {
        // Only HourTravel entries are parsed. Any exception from the HourTravel constructor
        // propagates and aborts the whole collection.
        return dictionary.GetServiceType() == ServiceType.HourTravel;
      }
    })) {
      // Разбираем сырой параметр
      this.add(new HourTravel(dictionary));
    }
  }

  /**
   * Получение типа отсеиваемых услуг
   * @return Тип услуг
   */
  @Override
  public Class GetServiceType() {
    return HourTravel.class;
  }

  /**
   * Получение входных услуг
   * @return Услуги
   */
  @Override
  public QueryList<ICostService> GetServices() {
    // Returns a new list typed as ICostService. Adding to or removing from it leaves this
    // collection unchanged.
    QueryList<ICostService> result = new QueryList<ICostService>();

    for (ICostService hourTravel : this)
      result.add(hourTravel);

    return result;
  }

  /**
   * Получение группы услуг
   * @return Группа услуг
   */
  @Override
  public GroupServiceType GetGroupService() {
    return GroupServiceType.MainCost;
  }

  /**
   * Получение единицы времени
   * @return Единица времени
   */
  @Override
  public ParameterMeasure GetParameterMeasure() {
    return ParameterMeasure.Hour;
  }

  /**
   * Получение подходящего по времени экземпляра
   * @param date Дата и время
   * @param geoPoint Геоточка
   * @return Экземпляр
   */
  public HourTravel GetSuitableInstance(final DateTime date, final int geoPoint, final LatLong coordinate, boolean islowSpeed, GeoPointParameter transferGeoPoint, double clearDistance, double clearTime) {

    // A null transfer point means a plain tariff. Otherwise the mutex geo parameter must fit that
    // transit point. The steps must stay in this order: cached match counts are refreshed first,
    // because the zero filter and the sort both read them. Services the geo filter drops keep
    // their previous counts.
    QueryList<HourTravel> services;

    // Если это обычный тариф
    if (transferGeoPoint == null) {
      // Получаем услуги
      services = this.Where(new IWhere<HourTravel>() {
        @Override
        public boolean Condition(HourTravel hourTravel) {
          return hourTravel.GetMutexGeoParameter().FitWithoutTransferPoint();
        }
      });
    } else {
      // Получаем услуги для транзитных точек
      services = this.Where(new IWhere<HourTravel>() {
        @Override
        public boolean Condition(HourTravel hourTravel) {
          return hourTravel.GetMutexGeoParameter().FitForTransferPoint(transferGeoPoint);
        }
      });
    }

    // Проходим по каждому экземпляру и проверяем
    for (HourTravel service : services)
      // Определяем кэшированное количество совпадений
      service.UpdateCacheCountMatches(date, geoPoint, coordinate, islowSpeed, transferGeoPoint, clearDistance, clearTime);

    // Получаем отфильтрованную коллекцию
    services = services.Where(new IWhere<HourTravel>() {
      @Override
      public boolean Condition(HourTravel hourTravel) {
        // Оставляем услуги, у которых есть совпадения
        return hourTravel.GetCacheCountMatches() != 0;
      }
    });

    // Сортируем услугу по количеству совпадений
    services = services.OrderByDescending(new IOrderBy<HourTravel>() {
      @Override
      public Comparable OrderBy(HourTravel hourTravel) {
        // The highest count comes first. FirstOrDefault takes it, or sees an empty list when no
        // service matched.
        return hourTravel.GetCacheCountMatches();
      }
    });

    // Получение услуги с наибольшим числом совпадений
    return services.FirstOrDefault();
  }
}
